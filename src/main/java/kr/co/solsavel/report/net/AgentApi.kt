/*
 * Retrofit interface for the agent server; every call is suspend, so it must run inside a
 * coroutine. Routes cover config, code-based or direct login returning AuthResp, project creation
 * from a quote file or a Project body, and photo upload and finish under phone/{pid}.
 */
package kr.co.solsavel.report.net

import kr.co.solsavel.report.model.Project
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

// 에이전트 VM 주소. 끝에 '/'.
const val VM_URL = "https://agent.example/"

interface AgentApi {
    @GET("api/health")
    suspend fun health(): Map<String, Any>

    /** 장비 목록·모델 DB·촬영 리스트·종류별 필수 컷 */
    @GET("config")
    suspend fun getConfig(): AppConfig

    /** 인증 코드 요청 */
    @POST("auth/request-code")
    suspend fun authRequestCode(@Body body: Map<String, String>): Map<String, Any>

    /** 코드 확인 → 토큰 */
    @POST("auth/verify")
    suspend fun authVerify(@Body body: Map<String, String>): AuthResp

    @POST("auth/login")
    suspend fun authLogin(@Body body: Map<String, String>): AuthResp

    @Multipart
    @POST("api/projects/from-quote")
    suspend fun fromQuote(
        @Part file: MultipartBody.Part,
        @Part("customer") customer: RequestBody
    ): FromQuoteResp

    /**
     * Project is wrapped in a map so its key names the JSON field around it; ensureProject sends
     * the same shape.
     */
    @POST("phone/project")
    suspend fun createProject(@Body body: Map<String, Project>): ProjectResp

    @Multipart
    @POST("phone/{pid}/photo")
    suspend fun uploadPhoto(
        @Path("pid") pid: String,
        @Part file: MultipartBody.Part,
        @Part("category") category: RequestBody,
        @Part("caption") caption: RequestBody,
        @Part("serial") serial: RequestBody,
        @Part("device") device: RequestBody,
        @Part("order") order: RequestBody
    ): Map<String, Any>

    @POST("phone/{pid}/ensure")
    suspend fun ensureProject(
        @Path("pid") pid: String, @Body body: Map<String, Project>
    ): Map<String, Any>

    @POST("phone/{pid}/finish")
    suspend fun finish(@Path("pid") pid: String): FinishResp
}
