/*
 * Step models one capture item per device label, with a mutable status and a derived category.
 */
package kr.co.solsavel.report.capture

// ==========================================
// Data models
// ==========================================

data class Step(
    val deviceLabel: String,
    val equip: String,
    val shot: String,
    var status: StepStatus = StepStatus.PENDING
) {
    /**
     * Recomputed on every read as equip and shot joined by one space; body properties are excluded
     * from data-class equals.
     */
    val category: String get() = "$equip $shot"
}
