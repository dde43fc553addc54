/*
 * Turns image content URIs, given as strings, into upright bitmaps. exifDegrees reads only the
 * EXIF orientation tag. decodeUpright decodes a downsampled bitmap, then calls exifDegrees, which
 * opens the URI a second time, and rotates the result with a matrix. Both methods catch every
 * Throwable and return a neutral value.
 */
package kr.co.solsavel.report.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface

internal object Images {

    /** EXIF 회전 각도(0/90/180/270) — 디코딩 없이 헤더만 읽음. 실패 시 0. */
    fun exifDegrees(ctx: Context, uriStr: String): Float {
        return try {
            // If openInputStream returns null, the non-null assertion throws, and the catch
            // returns 0.
            ctx.contentResolver.openInputStream(Uri.parse(uriStr))!!.use { input ->
                when (ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    // Mirrored and transposed orientations fall through to 0, so they are not
                    // corrected.
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            }
        } catch (_: Throwable) {
            0f
        }
    }

    /** 다운샘플(inSampleSize=sample) 후 EXIF 회전을 반영해 upright Bitmap 반환. */
    fun decodeUpright(ctx: Context, uriStr: String, sample: Int = 2): Bitmap? {
        return try {
            val uri = Uri.parse(uriStr)
            // With sample 2, each side is halved. For example, a 4000×3000 image decodes to
            // 2000×1500.
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            val src = ctx.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, opts) } ?: return null
            val deg = exifDegrees(ctx, uriStr)
            if (deg == 0f) return src
            val m = Matrix().apply { postRotate(deg) }
            // A 90° turn swaps width and height. createBitmap can return src itself, so src is
            // recycled only when a new bitmap was made.
            Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true).also { if (it != src) src.recycle() }
        } catch (_: Throwable) {
            // The catch also covers OutOfMemoryError while decoding or rotating.
            null
        }
    }
}
