package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import kr.co.solsavel.report.project.ProjectSummary

/**
 * A blank projectId skips the flush, but the list still reloads.
 */
suspend fun MainActivity.loadHome(projectId: MutableState<String>, summaries: MutableState<List<ProjectSummary>>)
{
    // 열린 프로젝트가 있으면 목록을 불러오기 전에 큐를 먼저 drain
    if (projectId.value.isNotBlank()) {
        repo.flush(projectId.value)
    }
    loadList(summaries)
}
