/*
 * Turns the quote document at uri into a project through repo, then updates the caller's Compose
 * state holders and leaves navigation to the supplied go callback.
 */
package kr.co.solsavel.report

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kr.co.solsavel.report.data.ProjectRow
import kr.co.solsavel.report.project.ProjectSummary

/** 견적서로 프로젝트를 만들고 목록을 다시 불러온 뒤 SETUP 단계로 이동한다. 실패하면 메시지만 남긴다. */
internal suspend fun MainActivity.createQuoteProject(
    uri: Uri,
    summaries: MutableState<List<ProjectSummary>>,
    editRow: MutableState<ProjectRow?>,
    msg: MutableState<String>,
    backStack: SnapshotStateList<Stage>,
    stage: MutableState<Stage>,
    loadList: suspend (MutableState<List<ProjectSummary>>) -> Unit,
    go: (SnapshotStateList<Stage>, MutableState<Stage>, Stage) -> Unit,
) {
    try {
        val row = repo.createFromQuote(uri)
        // If loadList throws, the project already exists but editRow stays unchanged and no
        // navigation happens; only msg reports the error.
        loadList(summaries)
        editRow.value = row
        msg.value = "견적서로 프로젝트를 만들었습니다"; go(backStack, stage, Stage.SETUP)
    } catch (e: Exception) {
        msg.value = e.message ?: "생성 실패"
    }
}
