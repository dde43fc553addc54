/*
 * Bundles a project row with its photo and pending counts.
 */
package kr.co.solsavel.report.project

import kr.co.solsavel.report.data.ProjectRow

data class ProjectSummary(
    val row: ProjectRow,
    val photos: Int,
    val pending: Int,
)
