/*
 * A form that edits a Project draft and a capture order, then hands both to onDone along with the
 * resume flag. Fields start from project and order on first composition only. Devices are added
 * from a separate draft (item, model, detail, qty, bulk), which is reset after each add. Equipment
 * and model chips come from the agent config and fall back to Taxonomy when it is empty. The only
 * check on submit is a non-blank customer.
 */
package kr.co.solsavel.report.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kr.co.solsavel.report.capture.CaptureOrder
import kr.co.solsavel.report.model.Device
import kr.co.solsavel.report.model.Project
import kr.co.solsavel.report.model.Taxonomy
import kr.co.solsavel.report.net.AppConfig
import kr.co.solsavel.report.ui.AppTopBar

/**
 * The order chips read this with getValue, which throws for any CaptureOrder constant missing from
 * this map.
 */
private val orderLabels = mapOf(CaptureOrder.BY_DEVICE to "장비별", CaptureOrder.BY_SHOT to "촬영 항목별", CaptureOrder.FREE to "자유 촬영")

/**
 * 프로젝트 정보(고객사, 작성자, 작업일, 장비 목록)와 촬영 순서를 정한다. 편집·견적서 가져오기 때는
 * project/order 로 채워진다. onDone 의 세 번째 값(resume)은 "이어서 촬영": 촬영 화면이 이미 찍은
 * 사진 수만큼 단계를 끝난 것으로 넘기고 시작한다.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProjectSetupScreen(
    config: AppConfig,
    editing: Boolean,
    project: Project?,
    order: CaptureOrder,
    onBack: () -> Unit,
    onHome: () -> Unit,
    onDone: (Project, CaptureOrder, Boolean) -> Unit,
) {
    // remember has no keys, so later changes to project or order do not reset the form once it is
    // shown.
    var customer by remember { mutableStateOf(project?.customer ?: "") }
    var authors by remember { mutableStateOf(project?.authors ?: "") }
    var execDate by remember { mutableStateOf(project?.execDate ?: "") }
    // A mutable state copy of the project's list. Adding or removing recomposes the device rows
    // without touching project.
    val devices = remember { (project?.deviceList ?: emptyList()).toMutableStateList() }
    var captureOrder by remember { mutableStateOf(order) }
    // Resume starts unchecked every time the screen opens, even when editing.
    var resume by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf("") }
    // 새 장비 입력란
    var item by remember { mutableStateOf("") }
    var model by remember { mutableStateOf("") }
    var detail by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("1") }
    var bulk by remember { mutableStateOf(false) }
    // The agent's config first; the built-in taxonomy when the agent sent none.
    val equipment = config.equipment.ifEmpty { Taxonomy.equipment }
    val models = config.models.ifEmpty { Taxonomy.defaultModels }

    Column(Modifier.fillMaxSize()) {
        AppTopBar(if (editing) "프로젝트 편집" else "새 프로젝트", onNavigationClick = onBack, onActionClick = onHome)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(customer, { customer = it }, label = { Text("고객사") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(authors, { authors = it }, label = { Text("작성자") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(execDate, { execDate = it }, label = { Text("작업일 (2026.01.31)") }, singleLine = true, modifier = Modifier.fillMaxWidth())

            Text("장비 ${devices.size}종", style = MaterialTheme.typography.titleSmall)
            devices.forEachIndexed { i, d ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${d.item} ${d.model} ×${d.qty}" + (if (d.bulk) " (묶음)" else ""), Modifier.weight(1f))
                    // Removes by position. The rows are rebuilt from the list on each change, so
                    // the indexes stay current.
                    TextButton(onClick = { devices.removeAt(i) }) { Text("빼기") }
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Picking an equipment clears model, since the model chips below belong to the
                // selected item.
                equipment.forEach { e -> FilterChip(selected = item == e, onClick = { item = e; model = "" }, label = { Text(e) }) }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // With no item chosen, or an item that has no entry in models, no chips appear;
                // the model can still be typed.
                models[item].orEmpty().forEach { m -> FilterChip(selected = model == m, onClick = { model = m }, label = { Text(m) }) }
            }
            OutlinedTextField(model, { model = it }, label = { Text("모델") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(detail, { detail = it }, label = { Text("상세") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Non-digits are dropped as they are typed: "1a2" becomes "12". The field may be
                // left empty.
                OutlinedTextField(qty, { qty = it.filter(Char::isDigit) }, label = { Text("수량") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.weight(1f))
                Checkbox(bulk, { bulk = it }); Text("묶음")
            }
            // qty falls back to 1 when it is empty or too long for an Int, e.g. "99999999999"; "0"
            // is kept as 0. Model and detail are trimmed, and item is stored as chosen.
            OutlinedButton(onClick = {
                devices.add(Device(item, model.trim(), detail.trim(), qty.toIntOrNull() ?: 1, bulk))
                item = ""; model = ""; detail = ""; qty = "1"; bulk = false
            }, enabled = item.isNotBlank()) { Text("장비 추가") }

            Text("촬영 순서", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // One chip per CaptureOrder constant, in declaration order; exactly one is
                // selected.
                CaptureOrder.values().forEach { o -> FilterChip(selected = captureOrder == o, onClick = { captureOrder = o }, label = { Text(orderLabels.getValue(o)) }) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(resume, { resume = it }); Text("이어서 촬영 (찍은 사진 수만큼 단계 건너뜀)")
            }
            if (err.isNotBlank()) Text(err, color = MaterialTheme.colorScheme.error)
        }
        // Only customer is validated. All text fields are trimmed, and devices.toList() copies the
        // list, so later edits here do not reach the submitted Project.
        Button(onClick = {
            if (customer.isBlank()) err = "고객사를 입력하세요"
            else onDone(Project(customer.trim(), authors = authors.trim(), execDate = execDate.trim(), deviceList = devices.toList()), captureOrder, resume)
        }, modifier = Modifier.fillMaxWidth().padding(16.dp)) { Text(if (editing) "저장" else "촬영 시작") }
    }
}
