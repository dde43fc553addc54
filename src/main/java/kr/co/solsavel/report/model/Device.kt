package kr.co.solsavel.report.model

/**
 * 보고서에 들어가는 물품 1건.
 *   - model: 기본값은 빈 문자열.
 *   - qty: 기본값 1.
 *   - bulk: 묶음 물품 여부.
 */
data class Device(
    val item: String,
    val model: String = "",
    val detail: String = "",
    val qty: Int = 1,
    val bulk: Boolean = false
)
