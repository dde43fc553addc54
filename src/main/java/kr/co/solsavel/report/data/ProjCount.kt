/*
 * Carries a project id together with two counts, total and pending.
 */
package kr.co.solsavel.report.data

data class ProjCount(val projectId: String, val total: Int, val pending: Int)
