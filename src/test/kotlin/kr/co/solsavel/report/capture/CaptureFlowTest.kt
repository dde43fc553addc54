package kr.co.solsavel.report.capture

import kr.co.solsavel.report.model.Device
import kr.co.solsavel.report.model.RequiredShots
import kr.co.solsavel.report.model.Taxonomy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Unit-tests CaptureFlow's step lists and its cursor. It covers step order for BY_DEVICE, BY_SHOT
 * and FREE, the labels from buildInstances, and how markDone, skip, goTo and indexOf move idx and
 * change step status.
 */
class CaptureFlowTest {
    private val server = RequiredShots.server
    private val accessory = RequiredShots.accessory

    @Test fun byDeviceTakesEachUnitInTurnThenRackWideShotsThenOneBulkCheckPerItem() {
        val flow = CaptureFlow(listOf(Device("서버", qty = 2), Device("케이블"), Device("GBIC", "10G", qty = 8, bulk = true),
            Device("GBIC", "25G", qty = 4, bulk = true)), CaptureOrder.BY_DEVICE)
        // For two servers, a cable and two bulk GBIC lines, each server unit gets the full server
        // list and the cable gets the accessory list. The rack-wide shots follow once under 서버 전체,
        // then a single 수량 확인 step covers GBIC although there are two bulk models.
        val expected = server.map { Step("1번 서버", "서버", it) } + server.map { Step("2번 서버", "서버", it) } +
            accessory.map { Step("1번 케이블", "케이블", it) } + Taxonomy.wholeShots.map { Step("서버 전체", "서버", it) } +
            Step("GBIC", "GBIC", "수량 확인")
        assertEquals(expected, flow.steps)
        // Bulk lines still get instances, one per model rather than per unit, with the model in
        // the label because GBIC comes in two models.
        assertEquals(listOf("1번 서버", "2번 서버", "1번 케이블", "GBIC(10G)", "GBIC(25G)"), flow.deviceInstances.map { it.first })
    }

    @Test fun byShotGathersTheUnitsThatNeedEachShotInTaxonomyOrder() {
        val steps = CaptureFlow(listOf(Device("스위치"), Device("케이블")), CaptureOrder.BY_SHOT).steps
        // BY_SHOT groups units by shot, so both units' 박스 시리얼 steps come before the switch's 박스 개봉
        // 전.
        assertEquals(listOf(Step("1번 스위치", "스위치", "박스 시리얼"), Step("1번 케이블", "케이블", "박스 시리얼"),
            Step("1번 스위치", "스위치", "박스 개봉 전")), steps.take(3))
        assertEquals(Taxonomy.wholeShots.map { Step("스위치 전체", "스위치", it) }, steps.takeLast(2))
        // The total is one step per shot each unit needs plus the two rack-wide shots, and the
        // switch here takes server.size shots.
        assertEquals(server.size + accessory.size + 2, steps.size)
    }

    @Test fun freeOrderHasNoStepsButKeepsTheDevices() {
        val flow = CaptureFlow(listOf(Device("서버")), CaptureOrder.FREE)
        assertTrue(flow.steps.isEmpty())
        assertNull(flow.current())
        assertEquals(listOf("1번 서버" to "서버"), flow.deviceInstances)
    }

    @Test fun modelsAreNamedOnlyWhereAnItemComesInTwoModels() {
        val labels = CaptureFlow.buildInstances(listOf(Device("서버", "A", qty = 2), Device("서버", "B"), Device("스위치", "C"),
            Device("케이블", qty = 0))).map { it.first }
        // Only 서버 comes in two models, so only its labels carry (A) and (B), and the cable with
        // qty 0 gets no instance.
        assertEquals(listOf("1번 서버(A)", "2번 서버(A)", "1번 서버(B)", "1번 스위치"), labels)
    }

    @Test fun skipGoToAndIndexOfMoveThroughTheSteps() {
        val flow = CaptureFlow(listOf(Device("케이블")), CaptureOrder.BY_DEVICE)
        // Step 0 is done, steps 1 and 2 are skipped, and idx ends at 3.
        flow.markDone(); flow.skip(); flow.skip()
        assertEquals(listOf(accessory[1], accessory[2]), flow.skipped().map { it.shot })
        assertEquals(3, flow.idx)
        val i = flow.indexOf("1번 케이블", accessory[1])
        assertEquals(1, i)
        // Going back to a skipped step makes it pending again and drops it from skipped().
        flow.goTo(i)
        assertEquals(StepStatus.PENDING, flow.current()?.status)
        assertEquals(listOf(accessory[2]), flow.skipped().map { it.shot })
        assertEquals(-1, flow.indexOf("1번 서버", accessory[1]))
        // An out-of-range index leaves idx unchanged at 1.
        flow.goTo(99)
        assertEquals(1, flow.idx)
        // Marking done repeatedly runs past the last step, after which current() is null.
        repeat(5) { flow.markDone() }
        assertNull(flow.current())
    }
}
