package kr.co.solsavel.report.capture

import androidx.compose.runtime.MutableState

// RadioButton 의 onClick. selShot 을 해당 shot 으로 설정.
internal class SelectShotOnRadio(
    private val shot: String,
    private val selShot: MutableState<String>,
) : () -> Unit {
    /**
     * Picking the already selected shot writes an equal value.
     */
    override fun invoke() {
        selShot.value = shot
    }
}
