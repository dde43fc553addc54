/*
 * Stores the sync flag for the project's row id in the repository, then reloads summaries through
 * loadList.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState

import kr.co.solsavel.report.project.ProjectSummary

suspend fun updateSync(
    s: ProjectSummary,
    on: Boolean,
    activity: MainActivity,
    summaries: MutableState<List<ProjectSummary>>
) {
    activity.repo.setSync(s.row.id, on)
    loadList(activity, summaries)
}
