package kr.co.solsavel.report.capture

import kr.co.solsavel.report.model.Device
import kr.co.solsavel.report.model.RequiredShots
import kr.co.solsavel.report.model.Taxonomy

/** Step 목록 + 현재 위치(flat list + index).
 *  품목은 같고 모델이 다른 장비가 2종 이상 있으면 그 단계 라벨에 모델명을 붙여 구분한다.
 *  BULK 장비는 품목당 1단계(수량 확인)로 처리한다. 단계는 (deviceLabel, shot) 조합으로 찾는다. */
class CaptureFlow(devices: List<Device>, val order: CaptureOrder) {
    val steps: List<Step> = build(devices, order)
    /**
     * Unlike steps, this includes BULK devices, under their unnumbered labels.
     */
    val deviceInstances: List<Pair<String, String>> = buildInstances(devices)
    var idx: Int = 0
        private set

    fun current(): Step? = steps.getOrNull(idx)
    /**
     * Once past the last step, current() is null and only idx keeps growing.
     */
    fun markDone() { current()?.status = StepStatus.DONE; idx++ }
    /** 이 단계를 건너뜀으로 표시하고 다음 단계로 넘어간다. 건너뛴 단계는 skipped()로 모은다. */
    fun skip() { current()?.status = StepStatus.SKIPPED; idx++ }
    /** 해당 단계로 이동하고, 이 단계가 어떻게 끝났든(DONE이거나 SKIPPED) 다시 PENDING으로 되돌린다. */
    fun goTo(i: Int) { if (i in steps.indices) { steps[i].status = StepStatus.PENDING; idx = i } }
    /**
     * Returns -1 when no step matches.
     */
    fun indexOf(deviceLabel: String, shot: String): Int = steps.indexOfFirst { it.deviceLabel == deviceLabel && it.shot == shot }
    fun skipped(): List<Step> = steps.filter { it.status == StepStatus.SKIPPED }

    /** 순서형 단계(BY_DEVICE/BY_SHOT) 뒤에 품목 단위 전체 단계, BULK 수량 확인 단계를 붙인다.
     *  FREE는 빈 목록. */
    private fun build(devices: List<Device>, order: CaptureOrder): List<Step> {
        if (order == CaptureOrder.FREE) return emptyList()
        val nonBulk = devices.filter { !it.bulk }
        // Only non-BULK devices get per-unit steps. BULK gets the quantity-check step below.
        val instances = buildInstances(nonBulk)
        // BULK — 수량과 무관하게 품목당 1건만 만든다.
        val bulkSteps = devices.filter { it.bulk }
            .map { it.item }.distinct().map { Step(it, it, "수량 확인") }
        // 품목 단위(item-level)로 1번만 거치면 되는 케이스 — 장비당 반복하지 않는다.
        val topSteps = nonBulk.map { it.item }.distinct().flatMap { item ->
            RequiredShots.wholeForEquipment(item).map { Step("$item 전체", item, it) }
        }
        // In BY_SHOT, steps follow Taxonomy.shots order, so a shot missing from that list gets no
        // step.
        val common = when (order) {
            // BY_DEVICE: 장비 단위로, 그 장비에 필요한 케이스를 차례로 촬영
            CaptureOrder.BY_DEVICE ->
                instances.flatMap { (label, item) ->
                    RequiredShots.forEquipment(item).map { Step(label, item, it) }
                }
            // BY_SHOT: 케이스 단위로, 그 케이스가 필요한 장비만 묶어서 촬영
            CaptureOrder.BY_SHOT -> Taxonomy.shots.flatMap { shot ->
                instances.filter { (_, item) ->
                    shot in RequiredShots.forEquipment(item)
                }.map { (label, item) -> Step(label, item, shot) }
            }
            // Unreachable after the early return, but needed to keep the when exhaustive.
            CaptureOrder.FREE -> emptyList()
        }
        // Ordered steps come first, then item-wide steps, then BULK checks.
        return common + topSteps + bulkSteps
    }

    companion object {
        /** devices → (표시 라벨, 품목명) 쌍. 수량만큼 번호를 붙인 라벨을 만든다: 같은 품목에 모델이
         *  2종 이상이고 모델이 있으면 "1번 품목(모델)" 식으로, 그 외에는 "1번 품목" 식.
         *  수량 번호는 품목+모델별로 따로 센다(같은 품목이라도 모델이 다르면 각자 1부터).
         *  BULK는 번호 없이 "품목(모델)" 라벨로 한 번만 넣는다. */
        fun buildInstances(devices: List<Device>): List<Pair<String, String>> {
            val modelsPerItem = HashMap<String, LinkedHashSet<String>>()
            // BULK models are not counted, so they never force a model suffix.
            devices.forEach { if (!it.bulk) modelsPerItem.getOrPut(it.item) { linkedSetOf() }.add(it.model) }
            val perModelIndex = HashMap<String, Int>()   // 품목+모델별 번호
            val out = ArrayList<Pair<String, String>>()
            for (dev in devices) {
                if (dev.bulk) {
                    val base = if (dev.model.isNotBlank()) "${dev.item}(${dev.model})" else dev.item
                    // Same item and model twice yields one label, whatever the qty.
                    if (out.none { it.first == base }) out.add(base to dev.item)
                    continue
                }
                // With item X in model A (qty 2) and model B (qty 1), the labels are 1번 X(A), 2번
                // X(A), 1번 X(B).
                val differentiate = (modelsPerItem[dev.item]?.size ?: 0) > 1 && dev.model.isNotBlank()
                val modelKey = "${dev.item}|${dev.model}"
                // A qty of zero or less adds no label.
                repeat(dev.qty) {
                    val n = (perModelIndex[modelKey] ?: 0) + 1
                    perModelIndex[modelKey] = n
                    val label = if (differentiate) "${n}번 ${dev.item}(${dev.model})" else "${n}번 ${dev.item}"
                    out.add(label to dev.item)
                }
            }
            return out
        }
    }
}
