/*
 * Drives step-by-step photo capture over a CaptureFlow. A CameraX capture or a gallery pick
 * produces a uri, which use() reports through onShot; for a regular step, use() then marks the
 * step done and advance() moves on. CaptureFlow is not observable, so every move bumps tick, and
 * the step line reads tick to pick up the new current step. A captured picture is held in taken
 * and shown for retake or use, and the preview view leaves composition while it is shown. The crop
 * ratio follows the step's shot or equipment in cropAspect, or else the device orientation.
 */
package kr.co.solsavel.report.capture

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Rational
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import kr.co.solsavel.report.model.Taxonomy
import kr.co.solsavel.report.ui.AppTopBar
import kr.co.solsavel.report.ui.CtNavyDeep
import kotlin.jvm.internal.Ref

/**
 * 단계별 촬영. 현재 단계(장비 라벨·촬영 항목)를 카메라 또는 갤러리 사진으로 채우고 다음 단계로 간다.
 * 넘어가기는 건너뜀, 유형 변경은 이 단계의 촬영 항목을 바꾸고, 추가 촬영은 단계 밖의 사진을 찍는다
 * (FREE 순서는 이것뿐). 남은 단계가 없으면 onDone 에 건너뛴 단계를 넘긴다.
 * resume 이면 이미 찍은 사진 수(photoCount)만큼 앞 단계를 끝난 것으로 넘기고 시작한다.
 */
@Composable
fun CaptureScreen(
    flow: CaptureFlow?,
    photoCount: Int,
    resume: Boolean,
    cropAspect: Map<String, String>,
    onShot: (uri: String, category: String, device: String, imported: Boolean) -> Unit,
    onDone: (List<Step>) -> Unit,
    onReview: () -> Unit,
    onBack: () -> Unit,
    onHome: () -> Unit,
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // CaptureFlow is no state object: tick is bumped whenever it moves, so the screen reads it again.
    var tick by remember { mutableStateOf(0) }
    // Shot name chosen through the type picker, for the current step only: advance() clears it, so
    // it never carries over to the next step.
    var shotOverride by remember { mutableStateOf<String?>(null) }
    // Shot name for one picture outside the flow. use() clears it after that photo, so each extra
    // shot needs a fresh pick.
    var extraShot by remember { mutableStateOf<String?>(null) }
    var picker by remember { mutableStateOf<String?>(null) }   // "type" | "extra" while the shot list is open
    // Selection inside the open picker. It is copied to shotOverride or extraShot only on confirm,
    // so cancelling changes neither.
    val selShot = remember { mutableStateOf("") }
    // Uri of a saved camera picture waiting for retake or use. While it is set, the preview is
    // replaced by that image.
    var taken by remember { mutableStateOf<String?>(null) }
    var cameraError by remember { mutableStateOf<String?>(null) }
    val landscape = remember { mutableStateOf(false) }
    val imageCapture = remember { ImageCapture.Builder().build() }
    // A one-slot array, so the camera future's listener can store the provider it gets and the
    // disposal effect below can still reach it.
    val providerHolder = remember { arrayOfNulls<ProcessCameraProvider>(1) }

    LaunchedEffect(flow) {
        // On resume, the first photoCount steps count as done, capped at the step count: 5 photos
        // over 3 steps marks 3. The idx == 0 check skips this once the flow has already moved.
        // tick++ then makes the screen read the new current step.
        if (resume && flow != null && flow.idx == 0) repeat(minOf(photoCount, flow.steps.size)) { flow.markDone() }
        tick++
    }
    // Reading tick here makes this line run again whenever tick changes. tick starts at 0 and only
    // grows, so the result is always flow?.current().
    val step = if (tick >= 0) flow?.current() else null
    val steps = flow?.steps.orEmpty()

    // Crop per shot from the agent's config ("16:9"), else the full 4:3 frame in the held orientation.
    LaunchedEffect(step, landscape.value) {
        // The shot's entry wins over the equipment's. Example: "16:9" gives [16, 9] and a 16:9
        // crop. "16:x" drops to one number and "0:9" fails the > 0 check, so both fall back to 4:3
        // in landscape and 3:4 otherwise. The effect is keyed on landscape too, so turning the
        // device applies the fallback again.
        val ratio = (cropAspect[step?.shot] ?: cropAspect[step?.equip])?.split(":")?.mapNotNull { it.trim().toIntOrNull() }
        imageCapture.setCropAspectRatio(
            if (ratio != null && ratio.size == 2 && ratio.all { it > 0 }) Rational(ratio[0], ratio[1])
            else if (landscape.value) Rational(4, 3) else Rational(3, 4))
    }
    DisposableEffect(Unit) {
        // The listener gets imageCapture, an int holder starting at -1, and the landscape state
        // that the crop effect above is keyed on. The effect's result is what runs on dispose.
        val listener = ScreenOrientationListener(context, Ref.IntRef().apply { element = -1 }, imageCapture, landscape)
        listener.enable()
        OrientationListenerDisposer(listener)
    }
    // The provider holder goes to the disposer, so whatever startCamera stored there is reachable
    // when the screen leaves composition.
    DisposableEffect(Unit) { ProviderUnbinder(this, providerHolder) }

    // Clearing shotOverride and then bumping tick shows the next step. onDone fires only when the
    // flow had steps and none is current, so free capture with no steps never finishes here.
    fun advance() {
        shotOverride = null; tick++
        if (flow != null && steps.isNotEmpty() && flow.current() == null) onDone(flow.skipped())
    }

    fun use(uri: String, imported: Boolean) {
        val s = flow?.current()
        val extra = extraShot
        // Extra shots, and pictures taken with no current step, are filed as "<equip> <extra>",
        // with 기타 for each missing part. For example, no step and no extra gives "기타 기타". The flow
        // does not advance.
        if (extra != null || s == null) {
            onShot(uri, "${s?.equip ?: "기타"} ${extra ?: "기타"}", s?.deviceLabel ?: "", imported)
            extraShot = null
        } else {
            // A type override turns the category into "<equip> <override>" in place of the step's
            // own category. Only this branch marks the step done.
            onShot(uri, shotOverride?.let { "${s.equip} $it" } ?: s.category, s.deviceLabel, imported)
            flow?.markDone(); advance()
        }
    }

    // A cancelled pick yields a null uri and does nothing. Picked images are reported with
    // imported = true.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) use(uri.toString(), true) }

    Column(Modifier.fillMaxSize().background(Color.Black)) {
        // steps is non-empty only when flow is non-null, so flow!! does not throw. minOf caps the
        // count: idx 3 of 3 steps shows 단계 3/3, not 4/3.
        val progress = if (steps.isEmpty()) "자유 촬영" else "단계 ${minOf(flow!!.idx + 1, steps.size)}/${steps.size}"
        AppTopBar("촬영", "$progress · 사진 ${photoCount}장", onNavigationClick = onBack, onActionClick = onHome)
        Row(Modifier.fillMaxWidth().background(CtNavyDeep).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                val title = when {
                    extraShot != null -> "추가 촬영: $extraShot"
                    step != null -> "${step.deviceLabel} · ${shotOverride ?: step.shot}"
                    steps.isEmpty() -> "추가 촬영으로 사진을 찍으세요"
                    else -> "모든 단계를 마쳤습니다"
                }
                Text(title, color = Color.White)
            }
            // Opens the picker in type mode, preselecting the current override or the step's own
            // shot.
            if (step != null) TextButton(onClick = { selShot.value = shotOverride ?: step.shot; picker = "type" }, content = changeTypeTextButtonLabel)
        }
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            val pending = taken
            if (pending != null) {
                // Keyed on the uri, so a new capture is decoded again. The value is null until
                // decoding finishes, so nothing is drawn meanwhile.
                val bmp by produceState<Bitmap?>(null, pending) { value = decodeUprightBitmap(context, pending) }
                bmp?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit) }
            } else {
                // The factory runs each time this branch enters composition. After a retake or
                // use, a new PreviewView is made and startCamera binds again.
                AndroidView({ ctx -> PreviewView(ctx).also { startCamera(ctx, owner, it, imageCapture, providerHolder) { e -> cameraError = e } } },
                    Modifier.fillMaxSize())
                cameraError?.let { Text(it, color = Color.White, modifier = Modifier.padding(24.dp)) }
            }
        }
        val pending = taken
        Row(Modifier.fillMaxWidth().background(CtNavyDeep).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (pending != null) {
                // Retake deletes the MediaStore row that takePicture created. A failed delete is
                // ignored, and the preview still returns.
                OutlinedButton(onClick = { runCatching { context.contentResolver.delete(Uri.parse(pending), null, null) }; taken = null }, content = retakeButtonLabel)
                Button(onClick = { taken = null; use(pending, false) }, content = useButtonLabel)
            } else {
                if (step != null) TextButton(onClick = { flow?.skip(); advance() }, content = skipButtonLabel)
                TextButton(onClick = { selShot.value = Taxonomy.shots.last(); picker = "extra" }, content = addShotButtonLabel)
                TextButton(onClick = { gallery.launch("image/*") }, content = galleryButtonLabel)
                // Needs a working camera and something to file the picture under: a current step
                // or a chosen extra type. In free capture the user picks an extra type before each
                // shot.
                Button(onClick = { takePicture(context, imageCapture, { taken = it }, { cameraError = it }) },
                    enabled = cameraError == null && (step != null || extraShot != null)) { Text("촬영") }
                OutlinedButton(onClick = onReview) { Text("검토") }
            }
        }
    }

    // Confirm writes the selection to shotOverride in type mode and to extraShot otherwise.
    // Dismissing or cancelling only closes the dialog. selShot, which confirm reads, is handed to
    // each row.
    picker?.let { mode ->
        val shots = Taxonomy.shots
        AlertDialog(
            onDismissRequest = { picker = null },
            title = { Text(if (mode == "type") "촬영 유형" else "추가 촬영 유형") },
            text = {
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    items(shots.size, ShotItemKey({ it }, shots), ShotItemContentType(NullContentType, shots)) { i -> ShotPickerItem(i, shots, selShot) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (mode == "type") shotOverride = selShot.value else extraShot = selShot.value
                    picker = null
                }, content = confirmButtonLabel)
            },
            dismissButton = { TextButton(onClick = { picker = null }, content = cancelButtonLabel) },
        )
    }
}

/** Binds preview + capture to the back camera; a device without one (or without CameraX) reports why. */
private fun startCamera(ctx: Context, owner: LifecycleOwner, view: PreviewView, imageCapture: ImageCapture,
                        providerHolder: Array<ProcessCameraProvider?>, onError: (String) -> Unit) {
    val unavailable = "카메라를 사용할 수 없습니다. 갤러리에서 사진을 고르세요."
    // getInstance can throw IllegalStateException. That is reported as unavailable before any
    // listener is added.
    val future = try { ProcessCameraProvider.getInstance(ctx) } catch (_: IllegalStateException) { onError(unavailable); return }
    future.addListener({
        try {
            // The listener runs on the main thread. The provider is stored before binding, so it
            // can still be released if binding then fails.
            val provider = future.get().also { providerHolder[0] = it }
            val preview = Preview.Builder().build().also { it.setSurfaceProvider(view.surfaceProvider) }
            // Unbinding first lets a newly made PreviewView replace the earlier use cases rather
            // than add to them. Any failure in this block shows the unavailable message.
            provider.unbindAll()
            provider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
        } catch (_: Exception) { onError(unavailable) }
    }, ContextCompat.getMainExecutor(ctx))
}

/** Saves the picture to the gallery (MediaStore), so it can be shown, sent and later deleted by its uri. */
private fun takePicture(ctx: Context, imageCapture: ImageCapture, onSaved: (String) -> Unit, onError: (String) -> Unit) {
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, "solsavel_${System.currentTimeMillis()}.jpg")
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
    }
    val out = ImageCapture.OutputFileOptions.Builder(ctx.contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).build()
    imageCapture.takePicture(out, ContextCompat.getMainExecutor(ctx), object : ImageCapture.OnImageSavedCallback {
        // A null savedUri reports nothing, so taken stays null and the preview remains.
        override fun onImageSaved(output: ImageCapture.OutputFileResults) { output.savedUri?.let { onSaved(it.toString()) } }
        override fun onError(exception: ImageCaptureException) { onError("촬영 실패: ${exception.message}") }
    })
}
