package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kr.co.solsavel.report.data.QueuedPhoto

/** 사진 큐 적재 + 즉시 업로드 */
internal suspend fun enqueuePhoto(
    activity: MainActivity, uri: String, category: String, device: String, imported: Boolean,
    projectId: MutableState<String>, seq: MutableState<Int>,
    photos: MutableState<List<QueuedPhoto>>, pending: MutableState<Int>
) {
    // The caption defaults to the category, and the serial starts empty.
    activity.repo.enqueue(QueuedPhoto(localPath = uri, projectId = projectId.value, category = category,
        caption = category, serial = "", device = device, order = seq.value, imported = imported))
    activity.repo.flush(projectId.value)
    // Reload after the flush so the photos and pending count reflect the upload attempt. seq only
    // moves up: a photo taken meanwhile may hold a higher order than the table has yet.
    val reloaded = mutableStateOf(0)
    activity.loadPhotos(projectId, photos, pending, reloaded)
    seq.value = maxOf(seq.value, reloaded.value)
}
