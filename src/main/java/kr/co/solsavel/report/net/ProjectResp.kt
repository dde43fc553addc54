/*
 * Reply from createProject; unlike FromQuoteResp, neither field has a default.
 */
package kr.co.solsavel.report.net

data class ProjectResp(val project_id: String, val mode: String)
