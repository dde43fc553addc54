/*
 * Shows one card per ProjectSummary, with customer, date, finished state, photo and pending counts
 * and a sync switch, below a row of global actions. The screen holds no state of its own. Every
 * button and the switch only call the matching callback with the card's summary. The list, sync
 * flags and serverOk come back in through the parameters.
 */
package kr.co.solsavel.report.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.co.solsavel.report.ui.AppTopBar
import kr.co.solsavel.report.ui.CtOk

/** 프로젝트 목록: 프로젝트마다 사진·대기 수, 완료 여부, 자동 동기화와 각 작업. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProjectListScreen(
    projects: List<ProjectSummary>,
    serverOk: Boolean?,
    onNew: () -> Unit,
    onWebReports: () -> Unit,
    onQuote: () -> Unit,
    onEdit: (ProjectSummary) -> Unit,
    onCapture: (ProjectSummary) -> Unit,
    onReview: (ProjectSummary) -> Unit,
    onSend: (ProjectSummary) -> Unit,
    onDelete: (ProjectSummary) -> Unit,
    onSync: (ProjectSummary, Boolean) -> Unit,
    onConnect: () -> Unit,
    onRefresh: () -> Unit,
) {
    // serverOk has three values: null means the check has not produced an answer yet, which
    // differs from a failed check.
    val server = when (serverOk) { true -> "서버 연결됨"; false -> "서버 연결 안 됨"; null -> "서버 확인 전" }
    Column(Modifier.fillMaxSize()) {
        AppTopBar("납품 프로젝트", server)
        // FlowRow wraps the five buttons onto further lines when the width runs out.
        FlowRow(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onNew) { Text("+ 새 프로젝트") }
            OutlinedButton(onClick = onQuote) { Text("견적서로 만들기") }
            OutlinedButton(onClick = onWebReports) { Text("웹 보고서") }
            OutlinedButton(onClick = onConnect) { Text("연결") }
            OutlinedButton(onClick = onRefresh) { Text("새로고침") }
        }
        LazyColumn(Modifier.weight(1f)) {
            // Keys come from row.id, so a card's state follows its project when the list changes.
            // Compose rejects two items with the same key.
            items(projects, key = { it.row.id }) { p ->
                Card(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(p.row.customer, style = MaterialTheme.typography.titleMedium)
                                // A blank date shows 날짜 미정 rather than an empty line.
                                Text(p.row.execDate.ifBlank { "날짜 미정" }, style = MaterialTheme.typography.bodySmall)
                            }
                            if (p.row.finished) Text("완료", color = CtOk) else Text("진행 중")
                        }
                        Text("사진 ${p.photos}장 · 전송 대기 ${p.pending}장", style = MaterialTheme.typography.bodyMedium)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("자동 동기화", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                            // The switch shows row.syncEnabled and keeps no state of its own, so a
                            // toggle appears only once onSync leads to a new projects list.
                            Switch(checked = p.row.syncEnabled, onCheckedChange = { on -> onSync(p, on) })
                        }
                        FlowRow {
                            TextButton(onClick = { onEdit(p) }) { Text("편집") }
                            TextButton(onClick = { onCapture(p) }) { Text("촬영") }
                            TextButton(onClick = { onReview(p) }) { Text("검토") }
                            TextButton(onClick = { onSend(p) }) { Text("전송") }
                            // Delete goes straight to onDelete; no confirmation is asked here.
                            TextButton(onClick = { onDelete(p) }) { Text("삭제", color = MaterialTheme.colorScheme.error) }
                        }
                    }
                }
            }
            // This notice sits inside the LazyColumn, after the items, so it takes the list's
            // space. It is added only when there are no projects.
            if (projects.isEmpty()) item { Text("프로젝트가 없습니다. 새 프로젝트를 만드세요.", Modifier.padding(24.dp)) }
        }
    }
}
