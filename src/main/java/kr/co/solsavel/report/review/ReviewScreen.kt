/*
 * Renders a review list of queued photos under a summary banner with upload and add-photo buttons,
 * with retake and delete actions on each photo and a finish button at the bottom. Photo data never
 * lives here: the list, pending count, connection flag and skipped names arrive as parameters, and
 * every action goes back up through a callback. The only local state is the photo awaiting delete
 * confirmation, which shows an AlertDialog above the layout. Thumbnails are decoded by Thumb,
 * which runs loadThumbnail on the IO dispatcher, keyed on the URI string.
 */
package kr.co.solsavel.report.review

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.solsavel.report.data.QueuedPhoto
import kr.co.solsavel.report.ui.AppTopBar

@Composable
fun ReviewScreen(
    photos: List<QueuedPhoto>,
    pendingCount: Int,
    serverConnected: Boolean,
    skipped: List<String>,
    onRetake: (QueuedPhoto) -> Unit,
    onDelete: (QueuedPhoto) -> Unit,
    onUpload: () -> Unit,
    onFinish: () -> Unit,
    onBackToCapture: () -> Unit,
    onBack: () -> Unit = {},
    onHome: () -> Unit = {},
) {
    // Holds the photo the delete dialog is asking about; null means no dialog is shown.
    var confirmDelete by remember { mutableStateOf<QueuedPhoto?>(null) }
    // Confirm and dismiss both reset the state to null, which closes the dialog; the dialog adds a
    // warning line when the photo has not been uploaded yet.
    confirmDelete?.let { p ->
        AlertDialog(
            onDismissRequest = { confirmDelete = null },
            title = { Text("사진 삭제") },
            text = {
                val dev = p.device.ifBlank { "장비 미지정" }
                Text("이 사진($dev · ${p.category})을 삭제할까요?" +
                    if (!p.uploaded) "\n아직 PC로 전송되지 않았습니다." else "")
            },
            confirmButton = {
                TextButton(
                    onClick = { onDelete(p); confirmDelete = null },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) { Text("삭제") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = null }) { Text("취소") } },
        )
    }

    Column(Modifier.fillMaxSize()) {
        AppTopBar("촬영 현황", onNavigationClick = onBack, onActionClick = onHome)
        Surface(color = MaterialTheme.colorScheme.primaryContainer) {
            Column(Modifier.fillMaxWidth().padding(14.dp)) {
                Text(
                    "사진 ${photos.size}장 · 전송 대기 ${pendingCount}장" +
                        if (serverConnected) "" else "  (서버 연결 안 됨 — 나중에 전송됨)",
                    style = MaterialTheme.typography.bodySmall,
                )
                // Only the first three skipped names are listed; with five skipped this reads "건너뜀
                // 5건: a, b, c 외".
                if (skipped.isNotEmpty()) {
                    Text(
                        "건너뜀 ${skipped.size}건: " + skipped.take(3).joinToString(", ") +
                            (if (skipped.size > 3) " 외" else ""),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Requires a server connection and at least one photo. With zero pending the
                    // label switches to a re-send wording but still calls onUpload.
                    Button(onClick = onUpload, enabled = serverConnected && photos.isNotEmpty()) {
                        Text(if (pendingCount > 0) "서버로 전송 ($pendingCount)" else "다시 전송")
                    }
                    OutlinedButton(onClick = onBackToCapture) { Text("+ 사진 추가") }
                }
            }
        }

        // weight(1f) gives the list the leftover height, so the finish button below stays pinned
        // to the bottom.
        LazyColumn(Modifier.weight(1f)) {
            // Keying by id ties each row's state, such as the produced bitmap, to its photo when
            // items are removed or reordered. Ids must be unique, since lazy lists reject
            // duplicate keys.
            items(photos, key = { it.id }) { p ->
                Card(Modifier.fillMaxWidth().padding(8.dp)) {
                    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        val thumb = p.thumbnailUri
                        // An empty box of the same 72dp size keeps the text column aligned when
                        // there is no thumbnail URI.
                        if (thumb != null) Thumb(thumb) else Box(Modifier.size(72.dp)) { }
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            StatusChip(p)
                            Text(p.device.ifBlank { "장비 미지정" }, style = MaterialTheme.typography.bodyMedium)
                            Text(p.category, style = MaterialTheme.typography.bodySmall)
                        }
                        Row {
                            TextButton(onClick = { onRetake(p) }) { Text("재촬영") }
                            // Deleting only sets confirmDelete; onDelete runs later from the
                            // dialog's confirm button.
                            TextButton(onClick = { confirmDelete = p }) {
                                Text("삭제", color = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }
            }
            // With no photos, this message is the list's only item.
            if (photos.isEmpty()) item { Text("촬영한 사진이 없습니다.", modifier = Modifier.padding(24.dp)) }
        }

        Button(onClick = onFinish, modifier = Modifier.fillMaxWidth().padding(16.dp)) { Text("작업 완료") }
    }
}

// Loads the thumbnail off the main thread; shows a placeholder until it is ready.
@Composable
private fun Thumb(uriString: String) {
    val context = LocalContext.current
    // Starts as null and restarts the load whenever uriString changes. If loadThumbnail yields
    // null, the placeholder stays.
    val bmp by produceState<Bitmap?>(null, uriString) {
        value = withContext(Dispatchers.IO) { loadThumbnail(context, uriString) }
    }
    // The placeholder matches the 72dp image size, so the row does not shift when the bitmap
    // arrives.
    bmp?.let {
        Image(it.asImageBitmap(), null, modifier = Modifier.size(72.dp), contentScale = ContentScale.Crop)
    } ?: Box(Modifier.size(72.dp), contentAlignment = Alignment.TopStart) { Text("…", modifier = Modifier.align(Alignment.Center)) }
}
