/*
 * Checks the back-stack rule of go. Moving to a stage pushes the stage being left, except when
 * leaving CONNECTING or when the target equals the current stage, and the target becomes the stage
 * value.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Test

class NavigationTest {
    @Test fun goRecordsThePreviousStageButNeverConnectingOrTheSameStage() {
        val stack = mutableStateListOf<Stage>()
        val stage = mutableStateOf(Stage.CONNECTING)
        go(stack, stage, Stage.LIST)
        go(stack, stage, Stage.LIST)
        assertEquals(emptyList<Stage>(), stack.toList())
        // LIST to REVIEW pushes LIST, then REVIEW to CAPTURE pushes REVIEW, which gives the
        // two-entry stack checked below.
        go(stack, stage, Stage.REVIEW)
        go(stack, stage, Stage.CAPTURE)
        assertEquals(listOf(Stage.LIST, Stage.REVIEW), stack.toList())
        assertEquals(Stage.CAPTURE, stage.value)
    }
}
