/*
 * Reloads the project summaries before asking the server for its status, and stores that result in
 * serverOk.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import kr.co.solsavel.report.project.ProjectSummary

/** 프로젝트 목록을 불러온 뒤 서버 상태 확인 */
internal suspend fun loadListAndCheckServer(activity: MainActivity, summaries: MutableState<List<ProjectSummary>>, serverOk: MutableState<Boolean?>) {
    activity.loadList(summaries)
    serverOk.value = activity.repo.checkServer()
}
