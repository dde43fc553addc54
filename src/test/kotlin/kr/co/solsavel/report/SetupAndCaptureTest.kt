package kr.co.solsavel.report

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kr.co.solsavel.report.capture.CaptureFlow
import kr.co.solsavel.report.capture.CaptureOrder
import kr.co.solsavel.report.data.QueuedPhoto
import kr.co.solsavel.report.model.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs project setup and the capture flow end to end through MainActivity. It covers a new project
 * with devices, gallery picks filling steps, a changed shot type, an extra shot, rapid enqueues,
 * editing, and a project built from an .xlsx quote. Results are read back from Room and from the
 * stub agent's log.
 */
class SetupAndCaptureTest : AppTestBase() {
    @Test fun newProjectStartsCaptureWhoseStepsFillFromTheGalleryAndSkipToReview() {
        signedIn(); launch()
        waitText("납품 프로젝트")
        click("+ 새 프로젝트")
        click("촬영 시작")
        waitText("고객사를 입력하세요")
        ui.onNodeWithText("고객사").performTextInput("한빛은행")
        click("서버"); click("장비 추가")
        click("케이블"); click("장비 추가")
        click("촬영 시작")
        // The expected step count comes from CaptureFlow itself for the same devices and order, so
        // the test needs no fixed number.
        val steps = CaptureFlow(listOf(Device("서버"), Device("케이블")), CaptureOrder.BY_DEVICE).steps.size
        waitText("단계 1/$steps")
        waitText("1번 서버 · 박스 시리얼")
        // The first project created on an empty database is expected to get the id P0001.
        waitFor { db.projects().all().singleOrNull()?.id == "P0001" }
        waitText("카메라를 사용할 수 없습니다")   // no camera under Robolectric: the gallery still works

        click("🖼 갤러리")
        pick(Intent.ACTION_GET_CONTENT, photoFile())
        waitText("단계 2/$steps")
        // A gallery pick is stored as imported and, once sent, as uploaded, filed under the
        // current step's shot and device.
        waitFor { db.queue().byProject("P0001").singleOrNull()?.run { uploaded && imported && category == "서버 박스 시리얼" && device == "1번 서버" } == true }

        // Skipping every step after the first ends on the review screen, which reports steps - 1
        // skipped items.
        repeat(steps - 1) { click("넘어가기") }
        waitText("촬영 현황")
        waitText("건너뜀 ${steps - 1}건")
    }

    @Test fun changeTypeRecordsTheChosenShotAndAnExtraShotLeavesTheStepWhereItIs() {
        signedIn(); seedProject(); launch()
        click("촬영")
        click("유형 변경")
        // Choosing 장비 태그 files the next photo under that shot instead of the step's own shot, and
        // the flow still advances to step 2.
        click("장비 태그"); click("확인")
        click("🖼 갤러리")
        pick(Intent.ACTION_GET_CONTENT, photoFile())
        waitText("단계 2/13")
        // An extra shot is filed as 서버 기타 for the same device and does not advance, so step 2's
        // label stays on screen.
        click("추가 촬영"); click("확인")
        click("🖼 갤러리")
        pick(Intent.ACTION_GET_CONTENT, photoFile())
        waitFor { db.queue().byProject("P-seed").map { it.category to it.device } == listOf("서버 장비 태그" to "1번 서버", "서버 기타" to "1번 서버") }
        ui.onNodeWithText("1번 서버 · 박스 개봉 전").assertExists()
    }

    @Test fun photosTakenInQuickSuccessionEachKeepTheirOwnOrder() {
        signedIn(); seedProject(); launch()
        waitText("세진전자")
        // These states stand for the ones MainActivity passes to enqueuePhoto, and seq is raised
        // synchronously before each coroutine starts.
        val projectId = mutableStateOf("P-seed"); val seq = mutableStateOf(0)
        val photos = mutableStateOf<List<QueuedPhoto>>(emptyList()); val pending = mutableStateOf(0)
        // As the capture screen's onShot in MainActivity: count up, then save and send in a coroutine.
        fun shoot() = run { seq.value += 1; activity.lifecycleScope.launch { enqueuePhoto(activity, photoFile(), "서버 기타", "1번 서버", false, projectId, seq, photos, pending) } }
        fun stepUntil(done: () -> Boolean) { val end = System.currentTimeMillis() + 20_000
            // Runs main-looper tasks one at a time, so the test can stop between the first photo's
            // reload and the second shot.
            while (!done() && System.currentTimeMillis() < end) { Thread.sleep(2); shadowOf(Looper.getMainLooper()).runOneTask() } }
        val first = shoot()
        stepUntil { photos.value.isNotEmpty() }   // the first photo's reload has read the table...
        val second = shoot()                        // ...before the second photo is written
        // The third shot starts only after the first coroutine has finished, so two different
        // overlaps are covered.
        stepUntil { first.isCompleted }
        val third = shoot()
        waitFor { second.isCompleted && third.isCompleted }
        // Each photo keeps the order it got when shot, 1, 2 and 3, whatever interleaving the
        // coroutines had.
        runBlocking { assertEquals(listOf(1, 2, 3), db.queue().byProject("P-seed").map { it.order }) }
    }

    @Test fun editingSavesTheRowAndPushesItToTheAgent() {
        signedIn(); seedProject(); launch()
        waitText("세진전자")
        click("편집")
        waitText("프로젝트 편집")
        ui.onNodeWithText("세진전자").performTextReplacement("세진전자 2공장")
        click("저장")
        waitText("저장했습니다")
        waitText("세진전자 2공장")
        runBlocking { assertEquals("세진전자 2공장", db.projects().get("P-seed")?.customer) }
        // The edit also reaches the agent as one ensure request that carries the new customer
        // name.
        assertEquals(1, agent.logged("/phone/P-seed/ensure 200 id=P-seed customer=세진전자 2공장"))
    }

    @Test fun aQuoteWorkbookMakesAProjectThatOpensInSetupFilledIn() {
        signedIn(); launch()
        waitText("납품 프로젝트")
        // The picker returns a file URI, so the workbook is copied into the app's files directory
        // first.
        val quote = File("src/test/resources/quote.xlsx").copyTo(File(ctx.filesDir, "quote.xlsx"))
        click("견적서로 만들기")
        pick(Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(quote).toString())
        waitText("프로젝트 편집")
        ui.onNodeWithText("한빛은행").assertExists()
        // Setup shows the customer and two device lines with the quantities read from the
        // workbook.
        waitText("장비 2종")
        waitText("서버 Dell PowerEdge R650 ×2")
        waitText("케이블 DAC 케이블 ×4")
    }
}
