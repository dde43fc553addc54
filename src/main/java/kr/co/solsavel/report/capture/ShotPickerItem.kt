/*
 * Draws one row of a lazy shot list with a radio button and the shot name. Tapping the row or the
 * button stores that row's shot in the shared selShot state, and each row shows itself as checked
 * by comparing its shot against that state.
 */
package kr.co.solsavel.report.capture

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// LazyColumn.items 의 한 행: 라디오 버튼과 shot 이름.
@Composable
fun LazyItemScope.ShotPickerItem(
    index: Int,
    items: List<String>,
    selShot: MutableState<String>,
) {
    val shot = items[index]
    // Matching is by string equality, so duplicate names in items all appear selected together.
    val selected = selShot.value == shot
    Row(
        Modifier
            .fillMaxWidth()
            .selectable(
                selected = selected,
                onClick = remember(selShot, shot) { SelectShotOnSelectable(shot, selShot) },
            )
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The remembered handlers are keyed on selShot and shot, so they are rebuilt only when the
        // row's shot changes.
        RadioButton(
            selected = selShot.value == shot,
            onClick = remember(selShot, shot) { SelectShotOnRadio(shot, selShot) },
        )
        Text(text = shot)
    }
}
