/*
 * Shows a non-blank msg in the snackbar and empties it only after showSnackbar returns, so each
 * message shows once.
 */
package kr.co.solsavel.report

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

suspend fun showMessageSnackbar(snackbar: SnackbarHostState, msg: MutableState<String>) {
    if (msg.value.isNotBlank()) {
        snackbar.showSnackbar(msg.value)
        msg.value = ""
    }
}
