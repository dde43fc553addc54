package kr.co.solsavel.report.capture

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// onDispose 에서 카메라 use case 를 unbindAll() 로 모두 해제. 실패는 무시.
internal class ProviderUnbinder(
    private val scope: DisposableEffectScope,
    private val providerHolder: Array<ProcessCameraProvider?>,
) : DisposableEffectResult {
    override fun dispose() {
        // providerHolder[0] stays null until a provider is obtained; this call never throws.
        runCatching { providerHolder[0]?.unbindAll() }
    }
}
