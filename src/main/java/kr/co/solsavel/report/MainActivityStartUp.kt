/*
 * Connects to the agent at VM_URL, loads the project list, then resets navigation to the list
 * stage.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kr.co.solsavel.report.net.AppConfig
import kr.co.solsavel.report.net.VM_URL
import kr.co.solsavel.report.project.ProjectSummary

suspend fun MainActivity.startUp(
        backStack: SnapshotStateList<Stage>,
        serverOk: MutableState<Boolean?>,
        config: MutableState<AppConfig>,
        summaries: MutableState<List<ProjectSummary>>,
        stage: MutableState<Stage>)
{
    useAgent(serverOk, config, VM_URL)
    loadList(summaries)
    // Clearing the back stack leaves no earlier stages recorded before LIST is shown.
    backStack.clear()
    stage.value = Stage.LIST
}
