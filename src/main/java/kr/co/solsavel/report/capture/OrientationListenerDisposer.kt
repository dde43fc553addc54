/*
 * Wraps a ScreenOrientationListener as a Compose disposable result, so leaving the effect stops
 * its sensor callbacks.
 */
package kr.co.solsavel.report.capture

import androidx.compose.runtime.DisposableEffectResult

// OrientationEventListener 해제. onDispose 에서 disable().
internal class OrientationListenerDisposer(
    private val listener: ScreenOrientationListener,
) : DisposableEffectResult {
    override fun dispose() = listener.disable()
}
