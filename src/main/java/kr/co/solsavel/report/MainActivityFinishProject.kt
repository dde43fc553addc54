/*
 * Flushes the open project's queue, calls finish, marks it finished, then reloads the project list
 * into summaries.
 */
package kr.co.solsavel.report

import androidx.compose.runtime.MutableState
import kr.co.solsavel.report.project.ProjectSummary

suspend fun MainActivity.finishProject(projectId: MutableState<String>, summaries: MutableState<List<ProjectSummary>>)
{
    repo.flush(projectId.value)
    repo.finish(projectId.value)
    repo.setFinished(projectId.value, true)
    loadList(summaries)
}
