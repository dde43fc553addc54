/*
 * Pushes the current project's queued photos through the repository, marks the project finished,
 * then refreshes photo state and the project summary list, in that order.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import kr.co.solsavel.report.data.QueuedPhoto
import kr.co.solsavel.report.project.ProjectSummary

suspend fun flushFinishAndReload(activity: MainActivity, projectId: MutableState<String>, photos: MutableState<List<QueuedPhoto>>, pending: MutableState<Int>, seq: MutableState<Int>, summaries: MutableState<List<ProjectSummary>>) {
    activity.repo.flush(readProjectId(projectId))
    activity.repo.setFinished(readProjectId(projectId), true)
    loadPhotos(activity, projectId, photos, pending, seq)
    loadList(activity, summaries)
}
