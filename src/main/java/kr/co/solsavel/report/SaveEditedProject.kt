/*
 * Saves edits to an existing project: rewrites its stored row, pushes its info by id, then clears
 * editRow, reloads the list and sets a saved message.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import kr.co.solsavel.report.capture.CaptureOrder
import kr.co.solsavel.report.data.ProjectRow
import kr.co.solsavel.report.model.Project
import kr.co.solsavel.report.project.ProjectSummary

/** 기존 프로젝트 편집 저장 */
internal suspend fun saveEditedProject(
    activity: MainActivity, edit: ProjectRow, project: Project, order: CaptureOrder,
    editRow: MutableState<ProjectRow?>, summaries: MutableState<List<ProjectSummary>>, msg: MutableState<String>
) {
    // copy keeps the row's id and other fields, so only the edited fields and the re-encoded
    // devices change.
    activity.repo.saveProject(edit.copy(customer = project.customer, authors = project.authors, execDate = project.execDate,
        devicesJson = activity.repo.encodeDevices(project.deviceList), captureOrder = order.name))
    activity.repo.pushProjectInfo(edit.id)
    editRow.value = null; activity.loadList(summaries); msg.value = "저장했습니다"
}
