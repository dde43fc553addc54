/*
 * Reply from finish: mode is non-null, slides and download may be null.
 */
package kr.co.solsavel.report.net

data class FinishResp(val mode: String, val slides: Int? = null, val download: String? = null)
