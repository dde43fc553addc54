package kr.co.solsavel.report

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import org.junit.Test

/**
 * The start command in README.md (not part of the test run): starts the stub agent from stubs/,
 * launches MainActivity in Robolectric as the host launches it, and prints the texts on screen
 * once it has connected.
 */
class StartApp : AppTestBase() {
    @Test fun start() {
        launch()
        ui.waitUntil(20_000) { ui.onAllNodes(hasText("서버 연결 확인 중…")).fetchSemanticsNodes().isEmpty() }
        println("=== MainActivity after connecting to ${agent.url} ===")
        ui.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
                n.children.forEach(::walk)
            }
            walk(root)
        }
    }
}
