/*
 * Keeps projects and photo queues in local DAOs and sends them to an agent server through a
 * Retrofit AgentApi. connect must run before any network call; until then api is null, and calls
 * either do nothing, return 0, null or false, or throw a not-connected exception. The bearer token
 * lives in shared preferences and is read by the HTTP interceptor on every request. flush
 * registers the project, then uploads pending photos one at a time and marks only the ones that
 * succeed, so failures are retried on a later pass.
 */
package kr.co.solsavel.report.data

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import kr.co.solsavel.report.model.Device
import kr.co.solsavel.report.model.Project
import kr.co.solsavel.report.net.AgentApi
import kr.co.solsavel.report.net.FromQuoteResp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 로컬 대기열(DB)에 먼저 쓰고, 서버 에이전트로 업로드한다.
 */
class Repository(private val dao: QueueDao, private val projectDao: ProjectDao, private val ctx: Context) {

    private var api: AgentApi? = null
    private val gson = Gson()

    // ── 인증 (Bearer 토큰) ──
    private val authPrefs = ctx.getSharedPreferences("ct_auth", Context.MODE_PRIVATE)
    /**
     * The token is loaded once at construction; setToken keeps this field and the stored
     * preference in step.
     */
    private var authToken: String? = authPrefs.getString("token", null)
    fun hasToken(): Boolean = !authToken.isNullOrBlank()
    fun setToken(t: String?) {
        authToken = t
        // A null or blank token removes the key instead of storing an empty value.
        authPrefs.edit().apply { if (!t.isNullOrBlank()) putString("token", t) else remove("token") }.apply()
    }
    fun lastEmail(): String = authPrefs.getString("email", "") ?: ""
    private fun rememberEmail(e: String) { authPrefs.edit().putString("email", e).apply() }

    // ── 프로젝트(장애접수) 영속 저장 ──
    suspend fun saveProject(p: ProjectRow) = projectDao.save(p)
    suspend fun allProjects(): List<ProjectRow> = projectDao.all()
    suspend fun setFinished(id: String, done: Boolean) = projectDao.setFinished(id, done)
    /** 프로젝트와 그 폴더(촬영 대기열·사진파일) 일체를 완전히 제거한다. */
    suspend fun deleteProject(id: String) {
        // Files are deleted first, while the rows that hold each localPath still exist.
        dao.byProject(id).forEach { remove(it) }   // DB 행 + (가져온 사진 아닌 것만) 파일 삭제
        dao.deleteByProject(id)                     // 대기열 행 일괄 제거
        projectDao.delete(id)                        // 프로젝트 행 제거
    }
    fun encodeDevices(devices: List<Device>): String = gson.toJson(devices)
    /**
     * Any parse failure, including a null result from Gson, yields an empty list.
     */
    fun decodeDevices(json: String): List<Device> =
        runCatching { gson.fromJson(json, Array<Device>::class.java).toList() }.getOrDefault(emptyList())

    /** 서버 연결을 초기화한다. Bearer 토큰을 모든 요청에 주입. */
    fun connect(baseUrl: String) {
        val authClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val req = chain.request().newBuilder()
                // The token is read on each request, so setToken takes effect without
                // reconnecting, and a blank token sends no Authorization header.
                authToken?.takeIf { it.isNotBlank() }?.let { req.header("Authorization", "Bearer $it") }
                chain.proceed(req.build())
            }
            .build()
        // Each call builds a new client and replaces any earlier api instance.
        api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(authClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AgentApi::class.java)
    }

    // ── 인증 호출 (서버 detail을 사람이 읽는 메시지로 변환) ──
    private inline fun <T> authErr(block: () -> T): T = try { block() } catch (e: retrofit2.HttpException) {
        // Uses the JSON "detail" field of the error body; a missing or non-JSON body falls back to
        // the status code, so a 401 with no detail becomes "오류 401".
        val detail = runCatching { JSONObject(e.response()?.errorBody()?.string() ?: "").optString("detail") }.getOrNull()
        throw Exception(if (detail.isNullOrBlank()) "오류 ${e.code()}" else detail)
    }

    /**
     * The email is saved before the request, so it is kept even if the call fails; with no
     * connection the call is skipped silently.
     */
    suspend fun requestCode(email: String): Unit = authErr { rememberEmail(email); api?.authRequestCode(mapOf("email" to email)); Unit }
    suspend fun login(email: String, pw: String) = authErr {
        // Unlike requestCode, a missing connection throws here.
        val r = api?.authLogin(mapOf("email" to email, "password" to pw)) ?: throw Exception("서버 미연결")
        setToken(r.token); rememberEmail(email)
    }
    suspend fun verify(email: String, code: String, pw: String) = authErr {
        val r = api?.authVerify(mapOf("email" to email, "code" to code, "password" to pw)) ?: throw Exception("서버 미연결")
        setToken(r.token); rememberEmail(email)
    }

    /** 견적서(.pdf / .xlsx)로 프로젝트를 생성한다. */
    suspend fun createFromQuote(uri: Uri): ProjectRow {
        val a = api ?: throw Exception("서버에 연결되어 있지 않습니다. VM 접속 후 다시 시도하세요.")
        val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw Exception("견적서 파일을 읽지 못했습니다.")
        // Compares the first five bytes with the PDF signature; anything else, including files
        // shorter than five bytes, is named .xlsx. Only the file name changes, not the content
        // type.
        val isPdf = bytes.size >= 5 && bytes.copyOfRange(0, 5).contentEquals("%PDF-".toByteArray())
        val part = MultipartBody.Part.createFormData(
            "file", if (isPdf) "quote.pdf" else "quote.xlsx", bytes.toRequestBody("application/octet-stream".toMediaType()))
        return try {
            val r: FromQuoteResp = a.fromQuote(part, "".toRequestBody("text/plain".toMediaType() ))
            // A blank id counts as failure even when the HTTP call succeeded.
            if (r.project_id.isBlank()) throw Exception("프로젝트 생성 실패")
            val row = ProjectRow(r.project_id, r.customer, devicesJson = encodeDevices(r.deviceList), captureOrder = "BY_DEVICE")
            saveProject(row)   // ← 견적서로 만든 장애접수도 영속 저장
            row
        } catch (e: retrofit2.HttpException) {
            // Same error mapping as authErr.
            val detail = runCatching { JSONObject(e.response()?.errorBody()?.string() ?: "").optString("detail") }.getOrNull()
            throw Exception(if (detail.isNullOrBlank()) "오류 ${e.code()}" else detail)
        }
    }

    // ── 대기열 관리 (항상 DB에 먼저 쓴다) ──
    suspend fun enqueue(p: QueuedPhoto): Long = dao.add(p)
    suspend fun photos(projectId: String): List<QueuedPhoto> = dao.byProject(projectId)
    suspend fun pendingCount(projectId: String): Int = dao.pendingCount(projectId)
    suspend fun totalCount(projectId: String): Int = dao.totalCount(projectId)
    /** 모든 프로젝트의 (전체, 미전송) 사진 수 — 장애접수 목록 표시용. */
    suspend fun photoCounts(): Map<String, Pair<Int, Int>> =
        dao.counts().associate { it.projectId to (it.total to it.pending) }

    /** 항목을 제거한다 (DB 행 + 로컬 파일). 가져온 사진이 아닌 것만 파일 삭제. */
    suspend fun remove(p: QueuedPhoto) {
        // A failed file delete is ignored so the row is still removed; imported rows keep their
        // file.
        if (!p.imported) runCatching { ctx.contentResolver.delete(Uri.parse(p.localPath), null, null) }
        dao.delete(p.id)
    }

    /**
     * Any failure, such as a missing file or a permission error, returns null.
     */
    private fun readBytes(uriString: String): ByteArray? = try {
        ctx.contentResolver.openInputStream(Uri.parse(uriString))?.use { it.readBytes() }
    } catch (_: Throwable) { null }

    // ── 동기화 ──
    suspend fun setSync(id: String, on: Boolean) = projectDao.setSync(id, on)

    /** 장애접수 정보를 에이전트에 등록한다. */
    suspend fun pushProjectInfo(projectId: String) = ensureOnAgent(projectId)

    /** 프로젝트 정보를 에이전트에 등록한다. 실패는 무시한다. */
    private suspend fun ensureOnAgent(projectId: String) {
        val a = api ?: return
        val row = projectDao.get(projectId) ?: return
        // The date is the first seven characters of execDate with each dot followed by a space, so
        // "AAAA.BB.CC" becomes "AAAA. BB".
        val proj = Project(
            customer = row.customer,
            date = row.execDate.take(7).replace(".", ". "),
            authors = row.authors, execDate = row.execDate,
            deviceList = decodeDevices(row.devicesJson))
        // Failure is swallowed, so flush goes on uploading even if registration failed.
        runCatching { a.ensureProject(projectId, mapOf("project" to proj)) }
    }

    /**
     * 미전송 사진을 에이전트로 전송한다.
     * - 서버 미연결 시 큐 유지 + 0 반환.
     * - 동기화가 꺼져 있으면 0 반환.
     * - 업로드 성공 행만 uploaded 표시(실패는 유지하여 재시도 가능).
     * 반환: 전송 성공 장수.
     */
    suspend fun flush(projectId: String): Int {
        val a = api ?: return 0
        val row = projectDao.get(projectId)
        // A missing project row does not block upload; only an explicit syncEnabled false does.
        if (row != null && !row.syncEnabled) return 0          // 동기화 꺼짐 → 전송 안 함
        ensureOnAgent(projectId)                                // 장애접수 등록
        var ok = 0
        for (p in dao.byProject(projectId)) {
            if (p.uploaded) continue
            // Unreadable files stay pending and are not counted.
            val bytes = readBytes(p.localPath) ?: continue
            fun t(s: String) = s.toRequestBody("text/plain".toMediaType())
            val part = MultipartBody.Part.createFormData(
                "file", "photo_${p.order}.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
            try {
                a.uploadPhoto(projectId, part,
                    t(p.category), t(p.caption), t(p.serial), t(p.device), t(p.order.toString()))
            } catch (_: Throwable) { continue }   // 개별 파일 실패 시 건너뜀(다음 시도에서 재시도)
            // Reached only after a successful upload, so failed rows remain pending.
            dao.markUploaded(p.id)
            ok++
        }
        // Counts this pass only: with five pending photos, one unreadable and one failed upload,
        // it returns 3.
        return ok
    }

    /** 모든 사진의 전송 표시를 초기화하고 다시 전송한다. */
    suspend fun resend(projectId: String): Int {
        // The flags are reset even when flush then sends nothing because sync is off or there is
        // no connection.
        dao.resetUploaded(projectId)   // 전송 표시 초기화
        return flush(projectId)
    }

    // ── 서버 조회 ──
    suspend fun getConfig() = runCatching { api?.getConfig() }.getOrNull()
    /**
     * True only when api exists and health returns non-null; any exception gives false.
     */
    suspend fun checkServer() = runCatching { api?.health() != null }.getOrDefault(false)
    /**
     * Returns null when not connected or on any failure.
     */
    suspend fun createProject(p: Project): String? =
        runCatching { api?.createProject(mapOf("project" to p))?.project_id }.getOrNull()
    suspend fun finish(projectId: String) = runCatching { api?.finish(projectId) }.getOrNull()
}
