package kr.co.solsavel.report.capture

import androidx.compose.runtime.MutableState

// selectable() 의 onClick. 람다 본문은 selShot 을 해당 shot 으로 설정.
internal class SelectShotOnSelectable(
    private val shot: String,
    private val selShot: MutableState<String>,
) : () -> Unit {
    /**
     * Tapping anywhere on the row sets the same state as the radio.
     */
    override fun invoke() {
        selShot.value = shot
    }
}
