/*
 * Runs the app as one Compose tree that shows a single screen at a time, chosen by a Stage value,
 * and keeps a hand-managed back stack of earlier stages. All screen state lives in remembered
 * MutableState holders inside setContent. The Compose lambdas read and write the delegated values,
 * while coroutines launched on lifecycleScope receive the holders themselves, so results written
 * after a suspension still recompose the UI. The repository is built in onCreate before
 * setContent, because the composables and the suspend helpers at the bottom of the class all go
 * through it.
 */
package kr.co.solsavel.report

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kr.co.solsavel.report.capture.CaptureFlow
import kr.co.solsavel.report.capture.CaptureOrder
import kr.co.solsavel.report.capture.CaptureScreen
import kr.co.solsavel.report.capture.Step
import kr.co.solsavel.report.data.AppDb
import kr.co.solsavel.report.data.ProjectRow
import kr.co.solsavel.report.data.QueuedPhoto
import kr.co.solsavel.report.data.Repository
import kr.co.solsavel.report.model.Project
import kr.co.solsavel.report.net.AppConfig
import kr.co.solsavel.report.net.LoginScreen
import kr.co.solsavel.report.project.ProjectListScreen
import kr.co.solsavel.report.project.ProjectSummary
import kr.co.solsavel.report.review.ReviewScreen
import kr.co.solsavel.report.setup.ProjectSetupScreen
import kr.co.solsavel.report.ui.SolsavelTheme

class MainActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before setContent runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repo: Repository
    /**
     * Registered as a property initializer, so registration happens before the activity is
     * started, as the Activity Result API requires; the grant result is not read here.
     */
    private val perm = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, including recreation after a configuration change.
        perm.launch(Manifest.permission.CAMERA)
        val db = AppDb.get(this)
        // The repository gets the application context rather than the activity.
        repo = Repository(db.queue(), db.projects(), applicationContext)
        setContent {
            SolsavelTheme {
                // Plain remember keeps values across recompositions but not across activity
                // recreation, so after a rotation every holder below starts over and the stage
                // returns to CONNECTING.
                val stageState = remember { mutableStateOf(Stage.CONNECTING) }
                var stage by stageState
                val backStack = remember { mutableStateListOf<Stage>() }
                val appConfigState = remember { mutableStateOf(AppConfig()) }
                var appConfig by appConfigState
                val projectsState = remember { mutableStateOf<List<ProjectSummary>>(emptyList()) }
                var projects by projectsState
                val projectIdState = remember { mutableStateOf("") }
                var projectId by projectIdState
                val captureFlowState = remember { mutableStateOf<CaptureFlow?>(null) }
                var captureFlow by captureFlowState
                val photosState = remember { mutableStateOf<List<QueuedPhoto>>(emptyList()) }
                var photos by photosState
                val pendingCountState = remember { mutableStateOf(0) }
                var pendingCount by pendingCountState
                // Labels and resume have no separate holder because only the lambdas in this
                // composition write them.
                var labels by remember { mutableStateOf<List<String>>(emptyList()) }
                val lastOrderState = remember { mutableStateOf(0) }
                var lastOrder by lastOrderState
                var resume by remember { mutableStateOf(false) }
                val selectedRowState = remember { mutableStateOf<ProjectRow?>(null) }
                var selectedRow by selectedRowState
                val errorTextState = remember { mutableStateOf("") }
                var errorText by errorTextState
                val snack = remember { SnackbarHostState() }
                // Keyed on the text, so the effect restarts each time errorText changes; it also
                // runs once at first composition with the empty starting text.
                LaunchedEffect(errorText) { showMessageSnackbar(snack, errorTextState) }
                val canUploadState = remember { mutableStateOf<Boolean?>(null) }
                var canUpload by canUploadState

                // Pops the most recent stage; returns false on an empty stack so callers can fall
                // back to home().
                fun back(): Boolean {
                    val prev = backStack.removeLastOrNull() ?: return false
                    stage = prev
                    return true
                }

                fun home() {
                    // The stage switches to LIST at once; flushing the open project's queue and
                    // reloading the list finish later in the coroutine.
                    lifecycleScope.launch { loadHome(projectIdState, projectsState) }
                    backStack.clear()
                    stage = Stage.LIST
                }

                // Sets projectId and captureFlow synchronously, so the next screen sees the new
                // project even before the coroutine below finishes loading it.
                fun openProject(p: ProjectSummary, record: Boolean) {
                    projectId = p.row.id
                    val devices = repo.decodeDevices(p.row.devicesJson)
                    // valueOf throws IllegalArgumentException for any stored name that is not a
                    // CaptureOrder constant; for example, an empty string falls back to BY_DEVICE.
                    val order = runCatching { CaptureOrder.valueOf(p.row.captureOrder) }.getOrDefault(CaptureOrder.BY_DEVICE)
                    captureFlow = CaptureFlow(devices, order)
                    // The skipped-step labels belong to the capture of the project open before.
                    labels = emptyList()
                    lifecycleScope.launch {
                        // Resolves to a different openProject that takes the state holders, not
                        // this local two-argument function.
                        openProject(record, projectIdState, photosState, pendingCountState, lastOrderState, backStack, stageState)
                    }
                }

                // OpenDocument delivers a null Uri when the picker is cancelled, so nothing is
                // launched in that case.
                val quoteLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
                    if (uri != null) lifecycleScope.launch {
                        createQuoteProject(uri, projectsState, selectedRowState, errorTextState, backStack, stageState, { loadList(it) }, ::go)
                    }
                }

                // Keyed on Unit, so it runs once each time this content enters composition, which
                // includes every activity recreation.
                LaunchedEffect(Unit) {
                    loadAndCheckServer(this@MainActivity, backStack, projectsState, canUploadState, appConfigState, stageState)
                }

                // Back handling is off on LIST, CONNECTING and LOGIN, so the system default
                // applies there; elsewhere it pops a stage, or goes home when the stack is empty.
                BackHandler(stage != Stage.LIST && stage != Stage.CONNECTING && stage != Stage.LOGIN) {
                    if (!back()) home()
                }

                Box(Modifier.fillMaxSize()) {
                    Surface {
                        when (stage) {
                            Stage.CONNECTING -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator(); Spacer(Modifier.height(12.dp)); Text("서버 연결 확인 중…") }
                            }
                            // The three credential callbacks return the calls directly; the last
                            // callback launches startUp with the same holders as the first server
                            // check.
                            Stage.LOGIN -> LoginScreen(
                                repo.lastEmail(),
                                { email -> requestCode(this@MainActivity, email) },
                                { email, pw -> login(email, pw) },
                                { email, code, pw -> verify(email, code, pw) },
                                {
                                    lifecycleScope.launch {
                                        startUp(backStack, canUploadState, appConfigState, projectsState, stageState)
                                    }
                                }
                            )
                            // Passes canUpload through unchanged, so the list screen also receives
                            // null while the server state is still unknown.
                            Stage.LIST -> ProjectListScreen(
                                projects, canUpload,
                                { selectedRow = null; go(backStack, stageState, Stage.SETUP) },
                                { runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://report.example/"))) }.onFailure { errorText = "브라우저를 열 수 없습니다" } },
                                { quoteLauncher.launch(arrayOf("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/pdf", "application/octet-stream", "*/*")) },
                                { p -> selectedRow = p.row; go(backStack, stageState, Stage.SETUP) },
                                { p -> openProject(p, true) },
                                { p -> openProject(p, false) },
                                { p -> lifecycleScope.launch { sendProject(p, this@MainActivity, errorTextState, projectsState, canUploadState) } },
                                { p -> lifecycleScope.launch { removeProject(p, this@MainActivity, projectsState) } },
                                { p, on -> lifecycleScope.launch { updateSync(p, on, this@MainActivity, projectsState) } },
                                { lifecycleScope.launch { checkConnection(this@MainActivity, errorTextState, canUploadState, appConfigState) } },
                                { lifecycleScope.launch { loadListAndCheckServer(this@MainActivity, projectsState, canUploadState) } }
                            )
                            Stage.SETUP -> {
                                // Edit mode is decided only by whether a row was selected before
                                // entering SETUP.
                                val editing = selectedRow != null
                                val edProj = selectedRow?.let { r -> Project(r.customer, authors = r.authors, execDate = r.execDate, deviceList = repo.decodeDevices(r.devicesJson)) }
                                // Same name-to-enum fallback as openProject; with no selected row
                                // the order is simply BY_DEVICE.
                                val edOrder = selectedRow?.let { runCatching { CaptureOrder.valueOf(it.captureOrder) }.getOrDefault(CaptureOrder.BY_DEVICE) } ?: CaptureOrder.BY_DEVICE
                                ProjectSetupScreen(appConfig, editing, edProj, edOrder,
                                    { if (!back()) home() },
                                    { home() },
                                    { proj, order, resumeCapture ->
                                    val sel = selectedRow
                                    // The row is copied into sel first, so the launched save keeps
                                    // using it even if selectedRow changes before the coroutine
                                    // runs.
                                    if (sel != null) {
                                        lifecycleScope.launch {
                                            saveEditedProject(this@MainActivity, sel, proj, order, selectedRowState, projectsState, errorTextState)
                                        }
                                        // Navigation does not wait for the save, so the previous
                                        // screen can appear before the edit is stored.
                                        if (!back()) home()
                                    } else {
                                    // The id is the current epoch milliseconds with a prefix, for
                                    // example "local-12345".
                                    val id = "local-${System.currentTimeMillis()}"
                                    captureFlow = CaptureFlow(proj.deviceList, order)
                                    // Clears the previous project's photos, counters and
                                    // skipped-step labels, so CAPTURE and REVIEW start empty for
                                    // the new project.
                                    lastOrder = 0; photos = emptyList(); pendingCount = 0; labels = emptyList()
                                    resume = resumeCapture
                                    projectId = id
                                    lifecycleScope.launch { createProject(this@MainActivity, proj, id, order, projectIdState, projectsState) }
                                    // Moves to CAPTURE at once, while createProject may still be
                                    // running.
                                    go(backStack, stageState, Stage.CAPTURE)
                                    } },
                                )
                            }
                            Stage.CAPTURE -> CaptureScreen(
                                captureFlow, photos.size, resume,
                                appConfig.cropAspect,
                                { uri, category, device, imported ->
                                    lastOrder += 1
                                    lifecycleScope.launch {
                                        enqueuePhoto(this@MainActivity, uri, category, device, imported, projectIdState, lastOrderState, photosState, pendingCountState)
                                    }
                                },
                                { steps: List<Step> -> labels = steps.map { "${it.deviceLabel} ${it.shot}" }
                                    // Photos reload before the list in one coroutine, but the
                                    // stage changes right away, so REVIEW can briefly show the old
                                    // photo list.
                                    lifecycleScope.launch { loadPhotos(projectIdState, photosState, pendingCountState, lastOrderState); loadList(projectsState) }
                                    go(backStack, stageState, Stage.REVIEW) },
                                { lifecycleScope.launch { loadPhotos(projectIdState, photosState, pendingCountState, lastOrderState) }; go(backStack, stageState, Stage.REVIEW) },
                                { if (!back()) home() },
                                { home() },
                            )
                            Stage.REVIEW -> ReviewScreen(
                                photos, pendingCount, canUpload == true, labels,
                                { p -> lifecycleScope.launch {
                                    removeAndShowCapture(this@MainActivity, p, projectIdState, photosState, pendingCountState, lastOrderState, captureFlowState, backStack, stageState)
                                } },
                                { p -> lifecycleScope.launch { removeAndReload(this@MainActivity, p, projectIdState, photosState, pendingCountState, lastOrderState) } },
                                { lifecycleScope.launch {
                                    sendPendingAndReport(this@MainActivity, pendingCountState, projectIdState, photosState, lastOrderState, projectsState, errorTextState)
                                } },
                                {
                                    lifecycleScope.launch { finishProject(projectIdState, projectsState) }
                                    // Same reset as home(), but without the loadHome coroutine.
                                    backStack.clear(); stage = Stage.LIST
                                },
                                { go(backStack, stageState, Stage.CAPTURE) },
                                { if (!back()) home() },
                                { home() },
                            )
                        }
                    }
                    // Placed in the outer Box after Surface, so the snackbar is drawn over
                    // whichever screen is showing.
                    SnackbarHost(snack, Modifier.align(Alignment.BottomCenter))
                }
            }
        }
    }

    suspend fun loadList(summaries: MutableState<List<ProjectSummary>>) {
        val counts = repo.photoCounts()
        // Projects with no entry in the count map get (0, 0), so every project row yields a
        // summary.
        summaries.value = repo.allProjects().map { r -> val c = counts[r.id] ?: (0 to 0); ProjectSummary(r, c.first, c.second) }
    }

    suspend fun loadPhotos(projectId: MutableState<String>, photos: MutableState<List<QueuedPhoto>>, pending: MutableState<Int>, seq: MutableState<Int>) {
        photos.value = repo.photos(projectId.value)
        pending.value = repo.pendingCount(projectId.value)
        // The highest stored order becomes the counter; for example, orders 1, 2 and 5 give 5, so
        // the next capture callback raises it to 6. An empty list gives 0.
        seq.value = photos.value.maxOfOrNull { it.order } ?: 0
    }

    suspend fun useAgent(serverOk: MutableState<Boolean?>, config: MutableState<AppConfig>, baseUrl: String) {
        // The one place the agent URL is chosen: the agent.url system property, else the caller's.
        repo.connect(System.getProperty(AGENT_URL_PROPERTY) ?: baseUrl)
        serverOk.value = repo.checkServer()
        // Both false and null stop here, so the config is fetched only after a confirmed
        // successful check.
        if (serverOk.value != true) return
        // A null config keeps the previous AppConfig, which starts as the default.
        repo.getConfig()?.let { config.value = it }
    }
}
