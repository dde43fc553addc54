/*
 * A top bar on a primary-colored Surface: a title with an optional subtitle, plus back and home
 * buttons that appear only when their callback is given.
 */
package kr.co.solsavel.report.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.co.solsavel.report.capture.backButtonLabel
import kr.co.solsavel.report.capture.homeButtonLabel

/** 화면 상단 바: 제목과 부제, 있으면 뒤로(왼쪽)와 홈(오른쪽). */
@Composable
fun AppTopBar(
    title: String,
    subtitle: String? = null,
    onNavigationClick: (() -> Unit)? = null,
    onActionClick: (() -> Unit)? = null,
) {
    // contentColor onPrimary colors the title and subtitle, which set no color of their own. The
    // button labels set onPrimary themselves because TextButton supplies its own content color.
    Surface(color = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (onNavigationClick != null) TextButton(onClick = onNavigationClick, content = backButtonLabel)
            // weight(1f) takes the space the buttons leave, so the home button stays at the right
            // edge whether or not back is shown.
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall)
            }
            if (onActionClick != null) TextButton(onClick = onActionClick, content = homeButtonLabel)
        }
    }
}
