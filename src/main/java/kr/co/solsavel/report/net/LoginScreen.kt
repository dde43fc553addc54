/*
 * Renders a sign-in screen with two tabs: plain email and password login, or a code tab that
 * requests an emailed verification code and then submits email, code and new password. All network
 * work goes through the suspend callbacks passed in, and every button routes them through the
 * local run helper. run launches the work in the composition's coroutine scope, sets busy to block
 * repeat clicks, and turns any thrown exception into the red error line. onSuccess fires only
 * after onLogin or onVerify returns without throwing, and each new action or tab switch clears the
 * info and err messages.
 */
package kr.co.solsavel.report.net

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kr.co.solsavel.report.ui.AppTopBar

// 이메일+비밀번호 로그인 / 코드요청->가입 화면.
@Composable fun LoginScreen(
    initialEmail: String = "",
    onRequestCode: suspend (String) -> Unit,
    onLogin: suspend (String, String) -> Unit,
    onVerify: suspend (String, String, String) -> Unit,
    onSuccess: () -> Unit,
    onNavigationClick: (() -> Unit)? = null,
    onActionClick: (() -> Unit)? = null,
) {
    // Launches are tied to this composition, so leaving the screen cancels a request that is still
    // running.
    val scope = rememberCoroutineScope()
    // false=로그인 탭, true=코드요청/가입 탭
    var codeMode by remember { mutableStateOf(false) }
    // initialEmail only seeds the state on first composition; because remember has no key, a later
    // change to the parameter does not replace what the user typed.
    var email by remember { mutableStateOf(initialEmail) }
    var password by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var info by remember { mutableStateOf("") }
    var err by remember { mutableStateOf("") }

    // Single gate for all three actions: while busy is true a second tap returns at once, so a
    // double tap on the send button issues one request, not two.
    fun run(block: suspend () -> Unit) {
        if (busy) return
        busy = true; err = ""; info = ""
        scope.launch {
            // An exception with a null message shows the fallback text; busy is reset after either
            // normal return or a caught exception, which re-enables the buttons.
            try { block() } catch (e: Exception) { err = e.message ?: "오류" }
            busy = false
        }
    }

    Column(Modifier.fillMaxSize()) {
        AppTopBar("VM 로그인", "사내 이메일(@company.example)로 접속",
            onNavigationClick = onNavigationClick,
            onActionClick = onActionClick)
        Column(
            Modifier.weight(1f).fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // 로그인 / 코드요청(가입·신규) 모드 토글.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Switching tabs clears only the messages; email, password and code keep their
                // values across tabs.
                FilterChip(selected = !codeMode, onClick = { codeMode = false; err = ""; info = "" },
                    label = { Text("로그인") })
                FilterChip(selected = codeMode, onClick = { codeMode = true; err = ""; info = "" },
                    label = { Text("코드 요청(가입·신규)") })
            }

            // Trimming on every keystroke means spaces can never be typed into the email, not just
            // stripped on submit.
            OutlinedTextField(email, { email = it.trim() }, label = { Text("이메일") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true,
                modifier = Modifier.fillMaxWidth())

            // The code field and send button exist only in code mode, but code keeps its value
            // while hidden.
            if (codeMode) {
                OutlinedButton(
                    onClick = { run { onRequestCode(email); info = "코드를 메일로 보냈습니다. 받은편지함(스팸함) 확인." } },
                    enabled = !busy && email.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("1) 인증코드 보내기") }
                OutlinedTextField(code, { code = it.trim() }, label = { Text("인증코드") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true,
                    modifier = Modifier.fillMaxWidth())
            }

            // Both tabs share one password state; only the label changes.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = {
                    Text(
                        if (codeMode) "새 비밀번호 (6자 이상)"
                        else "비밀번호"
                    )
                },
                trailingIcon = {
                    TextButton(onClick = { passwordVisible = !passwordVisible }) {
                        Text(
                            text = if (passwordVisible) "숨김"
                            else "보기",
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                },
                visualTransformation = if (passwordVisible) VisualTransformation.None
                else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            // The login tab needs email and password non-blank; the code tab also needs a code, so
            // with code empty the button stays disabled.
            Button(
                onClick = {
                    if (codeMode) run { onVerify(email, code, password); onSuccess() }
                    else run { onLogin(email, password); onSuccess() }
                },
                enabled = !busy && email.isNotBlank() && password.isNotBlank() &&
                        (!codeMode || code.isNotBlank()),
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) { Text(if (busy) "처리 중…" else if (codeMode) "가입 완료" else "로그인") }

            // Since run clears both messages and each action sets at most one, info and err do not
            // appear together after a single action.
            if (info.isNotBlank()) Text(info, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            if (err.isNotBlank()) Text(err, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
    }
}
