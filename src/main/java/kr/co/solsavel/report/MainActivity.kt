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
    lateinit var repo: Repository
    /**
     * The permission result is ignored; the request is only made so the camera can be used.
     */
    private val perm = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        perm.launch(Manifest.permission.CAMERA)
        val db = AppDb.get(this)
        repo = Repository(db.queue(), db.projects(), applicationContext)
        setContent {
            SolsavelTheme {
                var stage by remember { mutableStateOf(Stage.CONNECTING) }
                val backStack = remember { mutableStateListOf<Stage>() }
                var appConfig by remember { mutableStateOf(AppConfig()) }
                var projects by remember { mutableStateOf<List<ProjectSummary>>(emptyList()) }
                var projectId by remember { mutableStateOf("") }
                var captureFlow by remember { mutableStateOf<CaptureFlow?>(null) }
                var photos by remember { mutableStateOf<List<QueuedPhoto>>(emptyList()) }
                var pendingCount by remember { mutableStateOf(0) }
                var labels by remember { mutableStateOf<List<String>>(emptyList()) }
                var lastOrder by remember { mutableStateOf(0) }
                var resume by remember { mutableStateOf(false) }
                var selectedRow by remember { mutableStateOf<ProjectRow?>(null) }
                var errorText by remember { mutableStateOf("") }
                val snack = remember { SnackbarHostState() }
                // Keyed on errorText: showSnackbar suspends until the bar is dismissed, and
                // resetting to "" lets the same message show again later.
                LaunchedEffect(errorText) { if (errorText.isNotEmpty()) { snack.showSnackbar(errorText); errorText = "" } }
                var canUpload by remember { mutableStateOf<Boolean?>(null) }

                suspend fun loadList() {
                    val counts = repo.photoCounts()
                    // Projects with no photos in the count map show zero for both counts.
                    projects = repo.allProjects().map { r -> val c = counts[r.id] ?: (0 to 0); ProjectSummary(r, c.first, c.second) }
                }

                suspend fun loadPhotos() {
                    photos = repo.photos(projectId)
                    pendingCount = repo.pendingCount(projectId)
                    // On a project with no photos the next capture starts after order 0.
                    lastOrder = photos.maxOfOrNull { it.order } ?: 0
                }

                // 연결 확인 화면이나 같은 단계로 이동할 때는 뒤로가기 기록을 남기지 않음
                fun go(target: Stage) {
                    if (stage != Stage.CONNECTING && stage != target) { backStack.add(stage) }
                    stage = target
                }

                fun back(): Boolean {
                    // Returns false on an empty stack; callers then fall back to home().
                    val prev = backStack.removeLastOrNull() ?: return false
                    stage = prev
                    return true
                }

                fun home() {
                    // The stage switches to LIST at once; forgetting the project and reloading the
                    // list finish later in the coroutine.
                    lifecycleScope.launch { repo.forgetProject(projectId); loadList() }
                    backStack.clear()
                    stage = Stage.LIST
                }

                fun openProject(p: ProjectSummary, record: Boolean) {
                    projectId = p.row.id
                    val devices = repo.decodeDevices(p.row.devicesJson)
                    // valueOf throws on an unknown or empty stored name, which falls back to
                    // BY_DEVICE.
                    val order = runCatching { CaptureOrder.valueOf(p.row.captureOrder) }.getOrDefault(CaptureOrder.BY_DEVICE)
                    captureFlow = CaptureFlow(devices, order)
                    lifecycleScope.launch {
                        loadPhotos()
                        // The screen changes only after the photos are loaded, so it opens with
                        // the project's current photos.
                        go(if (record) Stage.CAPTURE else Stage.REVIEW)
                    }
                }

                suspend fun useAgent(baseUrl: String) {
                    repo.connect(baseUrl)
                    canUpload = repo.checkServer()
                    // Config is fetched only when the server check returns true; a null config
                    // keeps the values already held.
                    if (canUpload != true) return
                    repo.getConfig()?.let { appConfig = it }
                }

                val quoteLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
                    if (uri != null) lifecycleScope.launch {
                        try {
                            val row = repo.importQuote(uri)
                            if (row != null) {
                                selectedRow = row
                                loadList(); go(Stage.SETUP)
                            } else errorText = "견적서를 읽지 못했습니다"
                        } catch (e: Throwable) { errorText = "견적서 오류: ${e.message}" }
                    }
                }

                LaunchedEffect(Unit) {
                    useAgent("https://report.example/")
                    loadList()
                    // Runs once; CONNECTING is never pushed onto the back stack, so back cannot
                    // return to it.
                    go(if (canUpload == true) Stage.LIST else Stage.LOGIN)
                }

                // Disabled on the root stages so system back leaves the activity there.
                BackHandler(stage != Stage.LIST && stage != Stage.CONNECTING && stage != Stage.LOGIN) {
                    if (!back()) home()
                }

                Box(Modifier.fillMaxSize()) {
                    Surface {
                        when (stage) {
                            Stage.CONNECTING -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator(); Spacer(Modifier.height(12.dp)); Text("서버 연결 확인 중…") }
                            }
                            Stage.LOGIN -> LoginScreen(
                                repo.lastEmail(),
                                { email -> repo.checkEmail(email) },
                                { email, pw -> repo.login(email, pw) },
                                { email, pw, name -> repo.register(email, pw, name) },
                                {
                                    lifecycleScope.launch {
                                        useAgent("https://report.example/")
                                        loadList(); go(Stage.LIST)
                                    }
                                }
                            )
                            Stage.LIST -> ProjectListScreen(
                                projects, canUpload,
                                { selectedRow = null; go(Stage.SETUP) },
                                { runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://report.example/"))) }.onFailure { errorText = "브라우저를 열 수 없습니다" } },
                                { quoteLauncher.launch(arrayOf("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/pdf", "application/octet-stream", "*/*")) },
                                { p -> selectedRow = p.row; go(Stage.SETUP) },
                                { p -> openProject(p, true) },
                                { p -> openProject(p, false) },
                                { p -> lifecycleScope.launch {
                                    // A null canUpload, meaning the server was never checked, also
                                    // blocks the sync.
                                    if (canUpload != true) { errorText = "서버에 연결되지 않았습니다"; return@launch }
                                    val r = repo.sync(p.row.id)
                                    loadList()
                                    errorText = if (r > 0) "서버로 ${r}장 전송" else "전송할 사진이 없습니다"
                                } },
                                { p -> lifecycleScope.launch { repo.deleteProject(p.row.id); loadList() } },
                                { p, mode -> lifecycleScope.launch { repo.finalize(p.row.id, mode); loadList() } },
                                { lifecycleScope.launch {
                                    useAgent("https://report.example/")
                                    if (canUpload != true) errorText = "서버에 연결되지 않았습니다"
                                } },
                                { lifecycleScope.launch { canUpload = repo.checkServer(); loadList() } }
                            )
                            Stage.SETUP -> {
                                // A null selectedRow means a new project; the list's create action
                                // clears it before opening setup.
                                val editing = selectedRow != null
                                val edProj = selectedRow?.let { r -> Project(r.customer, authors = r.authors, execDate = r.execDate, deviceList = repo.decodeDevices(r.devicesJson)) }
                                // Same fallback as openProject: an unknown stored order becomes
                                // BY_DEVICE.
                                val edOrder = selectedRow?.let { runCatching { CaptureOrder.valueOf(it.captureOrder) }.getOrDefault(CaptureOrder.BY_DEVICE) } ?: CaptureOrder.BY_DEVICE
                                ProjectSetupScreen(appConfig, editing, edProj, edOrder,
                                    { if (!back()) home() },
                                    { home() },
                                    { proj, order, loadedMode ->
                                    val sel = selectedRow
                                    if (sel != null) {
                                        lifecycleScope.launch {
                                            val row = sel.copy(customer = proj.customer, authors = proj.authors,
                                                execDate = proj.execDate,
                                                devicesJson = repo.encodeDevices(proj.deviceList), captureOrder = order.name)
                                            repo.addProject(row); selectedRow = row; loadList()
                                        }
                                        // This runs at once and does not wait for the save above,
                                        // so the previous screen can show before the edited row is
                                        // written and the list reloaded.
                                        if (!back()) home()
                                    } else {
                                    // New projects get a "local-" id built from the current time
                                    // in milliseconds.
                                    val id = "local-${System.currentTimeMillis()}"
                                    captureFlow = CaptureFlow(proj.deviceList, order)
                                    // Clear the previous project's photos, counts and labels
                                    // before capture starts, so the new project begins numbering
                                    // at order 1.
                                    lastOrder = 0; photos = emptyList(); pendingCount = 0; labels = emptyList()
                                    resume = loadedMode
                                    projectId = id
                                    lifecycleScope.launch { repo.createProject(projectId, proj, order); loadList() }
                                    go(Stage.CAPTURE)
                                    } },
                                )
                            }
                            Stage.CAPTURE -> CaptureScreen(
                                captureFlow, photos.size, resume,
                                appConfig.cropAspect,
                                { uri, category, device, flag ->
                                    lastOrder += 1
                                    lifecycleScope.launch {
                                        repo.savePhoto(projectId, uri, category, device, lastOrder, flag)
                                        loadPhotos()
                                    }
                                },
                                { steps: List<Step> -> labels = steps.map { "${it.deviceLabel} ${it.shot}" }
                                    lifecycleScope.launch { loadPhotos(); loadList() }
                                    go(Stage.REVIEW) },
                                { lifecycleScope.launch { loadPhotos() }; go(Stage.REVIEW) },
                                { if (!back()) home() },
                                { home() },
                            )
                            Stage.REVIEW -> ReviewScreen(
                                photos, pendingCount, canUpload == true, labels,
                                { p -> lifecycleScope.launch {
                                    repo.delete(p)
                                    loadPhotos()
                                    // The photo is deleted and the list refreshed before returning
                                    // to capture, so the shot can be taken again.
                                    go(Stage.CAPTURE)
                                } },
                                { p -> lifecycleScope.launch { repo.delete(p); loadPhotos() } },
                                { lifecycleScope.launch {
                                    // This check uses the count from the last load, before any
                                    // send.
                                    if (pendingCount == 0) { errorText = "전송할 사진이 없습니다"; return@launch }
                                    repo.sendAll(projectId)
                                    loadPhotos()
                                    loadList()
                                    // pendingCount is read again after loadPhotos, so the message
                                    // reflects what is still unsent after sendAll, not the count
                                    // from before the send.
                                    errorText = if (pendingCount == 0) "전체 전송 완료" else "전송 실패 ${pendingCount}장"
                                } },
                                {
                                    lifecycleScope.launch { repo.uploadSession(projectId, null, null); loadList() }
                                    // The back stack is cleared and the stage is set directly
                                    // rather than through go, so back from the list cannot return
                                    // to this review.
                                    backStack.clear(); stage = Stage.LIST
                                },
                                { go(Stage.CAPTURE) },
                                { if (!back()) home() },
                                { home() },
                            )
                        }
                    }
                    SnackbarHost(snack, Modifier.align(Alignment.BottomCenter))
                }
            }
        }
    }
}
