package kr.co.solsavel.report.capture

import android.content.Context
import android.graphics.Bitmap

import kr.co.solsavel.report.util.Images

// uri 의 이미지를 Images.decodeUpright 로 디코드(인자 2).
suspend fun decodeUprightBitmap(ctx: Context, uri: String): Bitmap? =
    Images.decodeUpright(ctx, uri, 2)
