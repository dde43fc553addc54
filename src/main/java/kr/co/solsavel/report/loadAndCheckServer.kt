/*
 * Reloads the project list, checks the server through useAgent, then drops navigation history and
 * opens LIST if the repository holds a token, else LOGIN.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kr.co.solsavel.report.net.AppConfig
import kr.co.solsavel.report.net.VM_URL
import kr.co.solsavel.report.project.ProjectSummary

suspend fun loadAndCheckServer(
    activity: MainActivity,
    backStack: SnapshotStateList<Stage>,
    summaries: MutableState<List<ProjectSummary>>,
    serverOk: MutableState<Boolean?>,
    config: MutableState<AppConfig>,
    stage: MutableState<Stage>
) {
    loadList(activity, summaries)
    useAgent(activity, serverOk, config, VM_URL)
    // Emptied before the stage switch, so the chosen stage starts with no history.
    backStack.clear()
    stage.value = if (activity.repo.hasToken()) Stage.LIST
    else Stage.LOGIN
}
