/*
 * Sends one project and reports the count sent, reloading summaries afterwards whatever the
 * outcome.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState

import kr.co.solsavel.report.project.ProjectSummary

suspend fun sendProject(
    s: ProjectSummary,
    activity: MainActivity,
    msg: MutableState<String>,
    summaries: MutableState<List<ProjectSummary>>,
    serverOk: MutableState<Boolean?>
) {
    msg.value = "전송 중…"
    // -1 marks a failed send
    val sent = try {
        // Pending above zero chooses flush, else resend; either result becomes the count in the
        // success message.
        if (s.pending > 0) activity.repo.flush(s.row.id) else activity.repo.resend(s.row.id)
    } catch (e: Exception) {
        -1
    }
    loadList(activity, summaries)
    // The server is re-checked only after a failure, so a success leaves serverOk untouched.
    if (sent < 0) serverOk.value = activity.repo.checkServer()
    msg.value = if (sent < 0) "전송 실패 — 서버 연결을 확인하세요" else "전송 완료 ${sent}장"
}
