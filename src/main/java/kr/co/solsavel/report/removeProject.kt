/*
 * Deletes a project by its row id through the repository, then reloads summaries via loadList.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState

import kr.co.solsavel.report.project.ProjectSummary

suspend fun removeProject(
    s: ProjectSummary,
    activity: MainActivity,
    summaries: MutableState<List<ProjectSummary>>
) {
    activity.repo.deleteProject(s.row.id)
    loadList(activity, summaries)
}
