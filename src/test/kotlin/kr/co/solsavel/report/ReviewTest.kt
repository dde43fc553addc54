package kr.co.solsavel.report

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

/**
 * Exercises the review screen and what it leads to. It covers a delete behind a confirmation
 * dialog, retake, send and resend, finishing a project, a photo queued while the agent is
 * unreachable, and system back across stages. Each test seeds a project and checks the queue table
 * and the stub agent's log.
 */
class ReviewTest : AppTestBase() {
    @Test fun deleteAsksFirstAndRetakeReopensCaptureAtThatPhotosStep() {
        signedIn(); seedProject(photos = 2); launch()
        waitText("세진전자")
        click("검토")
        waitText("촬영 현황")   // "사진 2장" and "삭제" are on the list's row too
        waitText("사진 2장")
        // The first 삭제 node is the review row's button for the first seeded photo, so only the 박스
        // 개봉 전 photo remains afterwards.
        ui.onAllNodesWithText("삭제")[0].performClick()
        waitText("사진 삭제")
        // Limiting the match to a node under a dialog picks the confirmation's button rather than
        // row buttons with the same text.
        ui.onNode(hasText("삭제") and hasAnyAncestor(isDialog())).performClick()
        waitText("사진 1장")
        runBlocking { assertEquals(listOf("서버 박스 개봉 전"), db.queue().byProject("P-seed").map { it.category }) }
        // Retaking the remaining photo removes it from the queue and reopens capture on its shot,
        // step 2 of 13 for one server.
        click("재촬영")
        waitText("1번 서버 · 박스 개봉 전")
        waitText("단계 2/13")
        runBlocking { assertEquals(0, db.queue().totalCount("P-seed")) }
    }

    @Test fun uploadSendsThePendingThenResendsAllAndFinishMakesTheReport() {
        signedIn(); seedProject(photos = 2); launch()
        waitText("세진전자")
        click("검토")
        // The button label carries the pending count, which is 2 for two unsent seeded photos.
        click("서버로 전송 (2)")
        waitText("전송 2장 완료")
        click("다시 전송")
        // Resend posts both photos again, so the log reaches 2 + 2 = 4 successful uploads.
        waitFor { agent.logged("/phone/P-seed/photo 200") == 4 }
        waitGone("전송 2장 완료")   // the snackbar covers the finish button until it times out
        click("작업 완료")
        waitText("납품 프로젝트")
        waitFor { db.projects().get("P-seed")?.finished == true }
        // Exactly one finish request for this project must be logged, with the fields the stub
        // records.
        assertEquals(1, agent.logged("/phone/P-seed/finish 200 id=P-seed slides=4"))
    }

    @Test fun aPhotoTakenWhileTheAgentIsDownStaysPendingAndGoesOnTheNextSend() {
        signedIn(); seedProject()
        // Port 0 lets the OS choose a free port and the socket closes at once, so the app starts
        // with an agent URL where nothing listens.
        System.setProperty(AGENT_URL_PROPERTY, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        launch()
        waitText("서버 연결 안 됨")
        click("촬영")
        click("🖼 갤러리")
        pick(Intent.ACTION_GET_CONTENT, photoFile())
        // The photo is still saved and the flow still advances while the agent is unreachable.
        waitText("단계 2/13")
        click("홈")
        waitText("전송 대기 1장")
        // Pointing the property back at the stub before 연결 lets the check succeed and the next
        // send upload the pending photo.
        System.setProperty(AGENT_URL_PROPERTY, agent.url)
        click("연결")
        waitText("서버 연결 확인됨")
        click("전송")
        waitText("전송 완료 1장")
        assertEquals(1, agent.logged("/phone/P-seed/photo 200"))
    }

    @Test fun backWalksTheStackAndLeavesTheAppFromTheList() {
        signedIn(); seedProject(photos = 1); launch()
        waitText("세진전자")
        click("검토")
        click("+ 사진 추가")
        waitText("단계 1/13")
        // System back from capture pops the stack to the review screen it came from.
        activity.onBackPressedDispatcher.onBackPressed()
        waitText("촬영 현황")
        click("← 뒤로")
        waitText("세진전자")
        click("편집")
        click("홈")
        waitText("세진전자")
        // On the list the stack is empty, so back finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
