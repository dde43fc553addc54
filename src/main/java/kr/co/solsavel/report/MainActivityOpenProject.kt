/*
 * Loads the project's photos and counters, then navigates to the capture or review stage.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kr.co.solsavel.report.data.QueuedPhoto

suspend fun MainActivity.openProject(
        goCapture: Boolean,
        projectId: MutableState<String>,
        photos: MutableState<List<QueuedPhoto>>,
        pending: MutableState<Int>,
        seq: MutableState<Int>,
        backStack: SnapshotStateList<Stage>,
        stage: MutableState<Stage>)
{
    loadPhotos(projectId, photos, pending, seq)
    // go runs only after loadPhotos returns, so the state is filled before the stage changes.
    go(backStack, stage, if (goCapture) Stage.CAPTURE else Stage.REVIEW)
}
