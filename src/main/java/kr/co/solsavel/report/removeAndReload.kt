/*
 * Deletes one queued photo through the repository, then reloads the project's photo, pending and
 * seq state after the removal has run.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import kr.co.solsavel.report.data.QueuedPhoto

suspend fun removeAndReload(activity: MainActivity, photo: QueuedPhoto, projectId: MutableState<String>, photos: MutableState<List<QueuedPhoto>>, pending: MutableState<Int>, seq: MutableState<Int>) {
    activity.repo.remove(photo)
    loadPhotos(activity, projectId, photos, pending, seq)
}
