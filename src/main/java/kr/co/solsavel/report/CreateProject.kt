/*
 * Creates a project on the server, stores its row locally under the resulting id, then reloads the
 * summary list so it includes the new project.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import kr.co.solsavel.report.capture.CaptureOrder
import kr.co.solsavel.report.data.ProjectRow
import kr.co.solsavel.report.model.Project
import kr.co.solsavel.report.project.ProjectSummary

/** 프로젝트 저장 */
internal suspend fun createProject(
    activity: MainActivity, project: Project, localId: String, order: CaptureOrder,
    projectId: MutableState<String>, summaries: MutableState<List<ProjectSummary>>
) {
    val serverId = activity.repo.createProject(project)
    // 서버 생성에 실패하면 로컬 ID 사용
    projectId.value = serverId ?: localId
    // Uses the projectId.value just set, so the row is keyed by the server id or, when that is
    // null, by localId.
    activity.repo.saveProject(ProjectRow(projectId.value, project.customer, project.authors, project.execDate,
        activity.repo.encodeDevices(project.deviceList), order.name))
    activity.loadList(summaries)
}
