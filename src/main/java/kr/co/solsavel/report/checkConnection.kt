/*
 * Runs useAgent against VM_URL and turns the resulting server status into a user message.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState

import kr.co.solsavel.report.net.AppConfig
import kr.co.solsavel.report.net.VM_URL

suspend fun checkConnection(
    activity: MainActivity,
    msg: MutableState<String>,
    serverOk: MutableState<Boolean?>,
    config: MutableState<AppConfig>
) {
    // Cleared first so an earlier true cannot show success; null afterwards counts as failure.
    serverOk.value = null
    useAgent(activity, serverOk, config, VM_URL)
    msg.value = if (serverOk.value == true) "서버 연결 확인됨"
    else "서버에 연결할 수 없습니다"
}
