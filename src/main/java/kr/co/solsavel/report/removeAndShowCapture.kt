/*
 * Deletes a queued photo, reloads photo state, moves the capture flow to that photo's device and
 * step, then navigates to the capture stage.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kr.co.solsavel.report.capture.CaptureFlow
import kr.co.solsavel.report.data.QueuedPhoto

suspend fun removeAndShowCapture(activity: MainActivity, photo: QueuedPhoto, projectId: MutableState<String>, photos: MutableState<List<QueuedPhoto>>, pending: MutableState<Int>, seq: MutableState<Int>, flowState: MutableState<CaptureFlow?>, backStack: SnapshotStateList<Stage>, stageState: MutableState<Stage>) {
    activity.repo.remove(photo)
    loadPhotos(activity, projectId, photos, pending, seq)
    // The category text after the first space names the capture step
    val category = photo.category.substringAfter(' ')
    val flow = readCaptureFlow(flowState)
    if (flow != null) {
        val index = flow.indexOf(photo.device, category)
        // A negative index means no matching step, so the flow position stays unchanged while
        // navigation still happens.
        if (index >= 0) flow.goTo(index)
    }
    go(backStack, stageState, Stage.CAPTURE)
}
