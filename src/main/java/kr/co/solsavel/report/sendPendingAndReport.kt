/*
 * Chooses flush or resend from the pending count, then refreshes photo and project-list state and
 * shows how many photos were sent.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import kr.co.solsavel.report.data.QueuedPhoto
import kr.co.solsavel.report.project.ProjectSummary

suspend fun sendPendingAndReport(activity: MainActivity, pending: MutableState<Int>, projectId: MutableState<String>, photos: MutableState<List<QueuedPhoto>>, seq: MutableState<Int>, summaries: MutableState<List<ProjectSummary>>, msg: MutableState<String>) {
    // Sends queued photos if any are pending, otherwise sends everything again
    val sent = if (readPending(pending) > 0) activity.repo.flush(readProjectId(projectId)) else activity.repo.resend(readProjectId(projectId))
    loadPhotos(activity, projectId, photos, pending, seq)
    loadList(activity, summaries)
    // Reports the count returned by whichever send ran; for example 3 gives "전송 3장 완료".
    setMessage(msg, "전송 ${sent}장 완료")
}
