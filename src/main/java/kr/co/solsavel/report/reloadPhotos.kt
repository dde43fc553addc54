/*
 * Refreshes the current project's photo list, pending count and seq state by delegating directly
 * to loadPhotos.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import kr.co.solsavel.report.data.QueuedPhoto

suspend fun reloadPhotos(activity: MainActivity, projectId: MutableState<String>, photos: MutableState<List<QueuedPhoto>>, pending: MutableState<Int>, seq: MutableState<Int>) {
    loadPhotos(activity, projectId, photos, pending, seq)
}
