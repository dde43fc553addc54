/*
 * Defines reusable button-label content as lambdas with a RowScope receiver, so each can be passed
 * straight into the content slot of a Material3 button. The back and home labels read onPrimary
 * from MaterialTheme when composed, so they follow the active color scheme. The labels declared
 * from skipButtonLabel through changeTypeTextButtonLabel use fixed white at 13sp.
 */
package kr.co.solsavel.report.capture

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal val backButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "← 뒤로",
        color = MaterialTheme.colorScheme.onPrimary
    )
}

internal val homeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("홈", color = MaterialTheme.colorScheme.onPrimary)
}

/**
 * Color.White is fixed rather than taken from the theme, so this label stays white under any color
 * scheme.
 */
internal val skipButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "넘어가기",
        color = Color.White,
        fontSize = 13.sp
    )
}

internal val changeTypeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "유형 변경",
        color = Color.White,
        fontSize = 13.sp
    )
}

internal val addShotButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "추가 촬영",
        color = Color.White,
        fontSize = 13.sp
    )
}

internal val galleryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "🖼 갤러리",
        color = Color.White,
        fontSize = 13.sp
    )
}

/**
 * Same text, color and size as changeTypeButtonLabel, but a separate value, so editing one leaves
 * the other unchanged.
 */
internal val changeTypeTextButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "유형 변경",
        color = Color.White,
        fontSize = 13.sp
    )
}

/**
 * No color or size is given, so Text falls back to the surrounding content color and text style
 * supplied by the enclosing button.
 */
internal val retakeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("다시 찍기")
}

internal val useButtonLabel: @Composable RowScope.() -> Unit = {
    Text("사용")
}

internal val confirmButtonLabel: @Composable RowScope.() -> Unit = {
    Text("확인")
}

internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("취소")
}
