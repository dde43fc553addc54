/*
 * Top-level helpers for the activity's screen state. Three suspend functions forward straight to
 * MainActivity, so their behavior and results are its own. go changes the current Stage and keeps
 * a back stack, and the rest read or write one MutableState value each.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kr.co.solsavel.report.capture.CaptureFlow
import kr.co.solsavel.report.data.QueuedPhoto
import kr.co.solsavel.report.net.AppConfig
import kr.co.solsavel.report.project.ProjectSummary

/** Overrides the agent URL that the helpers name (e.g. -Dagent.url=http://127.0.0.1:8765/). */
const val AGENT_URL_PROPERTY = "agent.url"

suspend fun loadList(activity: MainActivity, summaries: MutableState<List<ProjectSummary>>) =
    activity.loadList(summaries)

suspend fun loadPhotos(activity: MainActivity, projectId: MutableState<String>, photos: MutableState<List<QueuedPhoto>>, pending: MutableState<Int>, seq: MutableState<Int>) =
    activity.loadPhotos(projectId, photos, pending, seq)

suspend fun useAgent(activity: MainActivity, serverOk: MutableState<Boolean?>, config: MutableState<AppConfig>, baseUrl: String) =
    activity.useAgent(serverOk, config, baseUrl)

// 연결 확인 화면이나 같은 단계로 이동할 때는 뒤로가기 기록을 남기지 않음
fun go(backStack: SnapshotStateList<Stage>, stage: MutableState<Stage>, target: Stage) {
    // Example: from CONNECTING to any target, or from a stage to itself, nothing is pushed. From
    // stage A to stage B, A is pushed, so popping the back stack returns to A. The push reads
    // stage.value, so it must come before the assignment below.
    if (stage.value != Stage.CONNECTING && stage.value != target) { backStack.add(stage.value) }
    stage.value = target
}

fun readProjectId(projectId: MutableState<String>): String = projectId.value

fun readPending(pending: MutableState<Int>): Int = pending.value

fun setMessage(msg: MutableState<String>, text: String) { msg.value = text }

fun readCaptureFlow(flowState: MutableState<CaptureFlow?>): CaptureFlow? = flowState.value
