package kr.co.solsavel.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import kr.co.solsavel.report.data.AppDb
import kr.co.solsavel.report.data.ProjectRow
import kr.co.solsavel.report.data.QueuedPhoto
import kr.co.solsavel.report.model.Device
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** MainActivity launched as the host launches it, against the stub agent. */
@RunWith(AndroidJUnit4::class)
abstract class AppTestBase {
    @get:Rule(order = 0) val agent = AgentStub("$EMAIL:$PASSWORD")
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    val ctx: Context get() = ApplicationProvider.getApplicationContext()
    val db: AppDb get() = AppDb.get(ctx)
    private var scenario: ActivityScenario<MainActivity>? = null
    lateinit var activity: MainActivity

    @After fun closeApp() {
        scenario?.close()
        db.close()
        // AppDb keeps a process-wide instance, while each test gets a new application and data dir.
        AppDb::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    }

    fun waitText(text: String) = ui.waitUntil(20_000) { ui.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    fun waitGone(text: String) = ui.waitUntil(20_000) { ui.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    /** Lets the main looper run (coroutines resume there) between checks of [condition]. */
    fun waitFor(condition: suspend () -> Boolean) = ui.waitUntil(20_000) { ui.waitForIdle(); runBlocking { condition() } }

    fun click(text: String) {
        waitText(text)
        ui.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    }

    fun clickButton(text: String) { ui.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick() }

    /** Logs in at the agent and stores the token, as a finished login leaves it. */
    fun signedIn() {
        val c = URL(agent.url + "auth/login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"email":"$EMAIL","password":"$PASSWORD"}""".toByteArray()) }
        val token = JSONObject(c.inputStream.reader().readText()).getString("token")
        ctx.getSharedPreferences("ct_auth", Context.MODE_PRIVATE).edit().putString("token", token).commit()
    }

    fun photoFile(name: String = "p${System.nanoTime()}.jpg"): String =
        Uri.fromFile(File(ctx.filesDir, name).apply { writeBytes(byteArrayOf(-1, -40, -1, 0, 1, 2, 3)) }).toString()

    /** A project row with [photos] queued photos of which the first [sent] are already uploaded. */
    fun seedProject(id: String = "P-seed", customer: String = "세진전자", photos: Int = 0, sent: Int = 0,
                    devices: List<Device> = listOf(Device("서버", "Dell PowerEdge R650"))) = runBlocking {
        db.projects().save(ProjectRow(id, customer, execDate = "2026.12.16", devicesJson = Gson().toJson(devices)))
        repeat(photos) { i ->
            val pid = db.queue().add(QueuedPhoto(projectId = id, localPath = photoFile(), category = "서버 ${Shots[i]}",
                caption = "서버 ${Shots[i]}", serial = "", device = "1번 서버", order = i + 1))
            if (i < sent) db.queue().markUploaded(pid)
        }
    }

    /** The last activity the app started with this action (the camera permission request comes first). */
    fun started(action: String): Intent = generateSequence { shadowOf(activity).nextStartedActivity }.last { it.action == action }

    /** Answers the document or image picker that the screen just opened. */
    fun pick(action: String, uri: String) {
        ui.waitForIdle()
        shadowOf(activity).receiveResult(started(action), Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
        ui.waitForIdle()
    }

    companion object {
        const val EMAIL = "eng@company.example"
        const val PASSWORD = "secret1"
        val Shots = kr.co.solsavel.report.model.RequiredShots.server
    }
}
