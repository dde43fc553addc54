/*
 * Supplies the review screen's fixed Korean label texts as stored composable lambdas, so each
 * label is one shared instance that callers can pass straight into a content slot.
 */
package kr.co.solsavel.report.review

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ReviewScreenLabels {
    // ReviewScreen에서 쓰는 고정 텍스트 컴포저블 람다 8개를 모아 둔 싱글톤이다.
    val deleteTextButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = "삭제",
                )
    }

    val cancelTextButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = "취소",
                )
    }

    /**
     * Has no receiver, unlike the others, so it fits a slot typed as a plain composable lambda,
     * such as a dialog title.
     */
    val deletePhotoTitle: @Composable () -> Unit = {
        Text(
                text = "사진 삭제",
                )
    }

    val continueShootingLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = "촬영 계속",
                )
    }

    val retakeLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = "재촬영",
                )
    }

    /**
     * Shows the same text as deleteTextButtonLabel but is its own lambda, so the two stay distinct
     * values.
     */
    val deleteConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = "삭제",
                )
    }

    /**
     * This is the only label with its own padding: 24dp on every side of the text inside the list
     * item.
     */
    val emptyPhotosMessage: @Composable LazyItemScope.() -> Unit = {
        Text(
                text = "아직 촬영한 사진이 없습니다.",
                modifier = Modifier.padding(24.dp),
                )
    }

    val reportRequestLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = "보고서 생성 요청 / 종료",
                )
    }
}
