package kr.co.solsavel.report

import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * Checks start-up with and without a stored token. Without one, the login screen appears, a wrong
 * password shows the agent's message and the right one stores a token and opens the list. With
 * one, the list and its counts show at once. Sign-up with an emailed code also ends with a stored
 * token.
 */
class StartAndLoginTest : AppTestBase() {
    /**
     * Reads the same preferences file and key that signedIn writes.
     */
    private fun token() = ctx.getSharedPreferences("ct_auth", Context.MODE_PRIVATE).getString("token", null)

    @Test fun withoutTokenStartUpShowsLoginAndAWrongPasswordShowsTheAgentsDetail() {
        launch()
        waitText("VM 로그인")
        ui.onNodeWithText("이메일").performTextInput(EMAIL)
        ui.onNodeWithText("비밀번호").performTextInput("wrong-pw")
        clickButton("로그인")
        waitText("이메일 또는 비밀번호가 맞지 않습니다")
        ui.onNodeWithText("비밀번호").performTextReplacement(PASSWORD)
        clickButton("로그인")
        waitText("납품 프로젝트")
        assertFalse(token().isNullOrBlank())
    }

    @Test fun storedTokenOpensTheListWithEachProjectsCounts() {
        signedIn()
        seedProject(photos = 3, sent = 2)
        launch()
        // Three seeded photos with two sent give the row 3 in total and 1 pending.
        waitText("사진 3장 · 전송 대기 1장")
        ui.onNodeWithText("세진전자").assertExists()
        ui.onNodeWithText("서버 연결됨").assertExists()
    }

    @Test fun signUpWithTheMailedCodeStoresATokenAndShowsTheList() {
        launch()
        waitText("VM 로그인")
        click("코드 요청(가입·신규)")
        ui.onNodeWithText("이메일").performTextInput("new@company.example")
        click("1) 인증코드 보내기")
        waitText("코드를 메일로 보냈습니다")
        // The code is read from the stub agent instead of from the mail.
        ui.onNodeWithText("인증코드").performTextInput(agent.code("new@company.example"))
        ui.onNodeWithText("새 비밀번호 (6자 이상)").performTextInput("newpass1")
        click("가입 완료")
        waitText("납품 프로젝트")
        assertFalse(token().isNullOrBlank())
    }
}
