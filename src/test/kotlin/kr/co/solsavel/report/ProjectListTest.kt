/*
 * Drives the project list in MainActivity with a stored token and seeded Room rows. It covers
 * delete, the sync toggle, send, the browser link and reconnecting. Each outcome is checked in the
 * tables, in the stub agent's request log or in the started intent.
 */
package kr.co.solsavel.report

import android.content.Intent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProjectListTest : AppTestBase() {
    @Test fun deleteRemovesTheProjectWithItsQueuedPhotos() {
        signedIn(); seedProject(photos = 2); launch()
        waitText("세진전자")
        click("삭제")
        waitText("프로젝트가 없습니다")
        runBlocking {
            assertNull(db.projects().get("P-seed"))
            assertEquals(0, db.queue().totalCount("P-seed"))
        }
    }

    @Test fun autoSyncOffMakesASendUploadNothing() {
        signedIn(); seedProject(photos = 1); launch()
        waitText("세진전자")
        // onNode needs exactly one toggleable node, which here is the row's sync switch, as the
        // waitFor on syncEnabled then confirms.
        ui.onNode(isToggleable()).performClick()
        waitFor { db.projects().get("P-seed")?.syncEnabled == false }
        click("전송")
        waitText("전송 완료 0장")
        // No photo 200 line in the stub's log means nothing reached the agent, and the queued
        // photo stays pending.
        assertEquals(0, agent.logged("/photo 200"))
        runBlocking { assertEquals(1, db.queue().pendingCount("P-seed")) }
    }

    @Test fun listSendUploadsOnlyThePendingPhotos() {
        // Two queued photos with the first already marked uploaded leave one pending, so the send
        // must post exactly one.
        signedIn(); seedProject(photos = 2, sent = 1); launch()
        waitText("전송 대기 1장")
        click("전송")
        waitText("전송 완료 1장")
        waitText("전송 대기 0장")
        assertEquals(1, agent.logged("/phone/P-seed/photo 200"))
    }

    @Test fun webReportsOpensTheReportsSiteInTheBrowser() {
        signedIn(); launch()
        waitText("납품 프로젝트")
        click("웹 보고서")
        assertEquals("https://report.example/", started(Intent.ACTION_VIEW).dataString)
    }

    @Test fun connectAndRefreshCheckTheAgentAgain() {
        signedIn(); launch()
        waitText("서버 연결됨")
        click("연결")
        waitText("서버 연결 확인됨")
        // Once agent.after() has run, the refresh is expected to find the agent unreachable.
        agent.after()
        click("새로고침")
        waitText("서버 연결 안 됨")
    }
}
