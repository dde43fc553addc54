package kr.co.solsavel.report.review

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kr.co.solsavel.report.data.QueuedPhoto
import kr.co.solsavel.report.ui.CtAccentSoft
import kr.co.solsavel.report.ui.CtNavy
import kr.co.solsavel.report.ui.CtOk
import kr.co.solsavel.report.util.Images

/** The photo file itself is the thumbnail source; a row without a path has none. */
val QueuedPhoto.thumbnailUri: String? get() = localPath.ifBlank { null }

/** A small upright decode (1/8 of each side) for the 72dp review thumbnail. */
fun loadThumbnail(context: Context, uri: String): Bitmap? = Images.decodeUpright(context, uri, 8)

/** 전송됨 / 전송 대기 표시. */
@Composable
fun StatusChip(photo: QueuedPhoto) {
    val (text, fg, bg) = if (photo.uploaded) Triple("전송됨", Color.White, CtOk) else Triple("전송 대기", CtNavy, CtAccentSoft)
    Text(text, color = fg, style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.background(bg, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp))
}
