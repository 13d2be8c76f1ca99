/*
 * Sends JSON POST requests to named server functions under a base URL and turns each reply into a
 * ServerResult. The account and code calls go through post, which decodes a ServerEnvelope of the
 * expected type. syncPull and syncPush go through postRaw, which returns the response body text
 * as-is on success. Both helpers run on the IO dispatcher and share one OkHttpClient and Json
 * instance. Both fail with server_not_configured before any request is made when the base URL is
 * blank.
 */
package com.ixdevan.eaonye.data.remote

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * baseUrlProvider is invoked on every request, so a changed base URL applies to the next call
 * without rebuilding this object.
 */
class ServerContractApi(
    private val baseUrlProvider: suspend () -> String,
) {

    /**
     * ignoreUnknownKeys lets replies carry fields that the envelope and data classes do not
     * declare without failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val mediaType = "application/json; charset=utf-8".toMediaType()
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    // ── العقود الحالية ──────────────────────────────────────────────────────

    suspend fun lookupCode(code: String): ServerResult<LookupCodeResponse> =
        post("server_lookup_code", mapOf("code" to code.trim()))

    /**
     * Only the code is trimmed; workspaceId is sent exactly as given.
     */
    suspend fun redeemCode(workspaceId: String, code: String): ServerResult<AccountStatusResponse> =
        post(
            "server_redeem_code",
            mapOf("workspace_id" to workspaceId, "code" to code.trim()),
        )

    suspend fun accountStatus(workspaceId: String): ServerResult<AccountStatusResponse> =
        post("server_account_status", mapOf("workspace_id" to workspaceId))

    /**
     * An empty map encodes as the empty JSON object {}.
     */
    suspend fun listWorkspaces(): ServerResult<List<RemoteWorkspaceSummary>> =
        post("server_list_workspaces", emptyMap())

    // ── مسار المزامنة (sync_pull / sync_push) ───────────────────────────────

    suspend fun syncPull(workspaceId: String, since: Long): ServerResult<String> =
        postRaw(
            "sync_pull",
            mapOf("workspace_id" to workspaceId, "since" to since.toString()),
        )

    /**
     * Because the body map holds strings, payloadJson is sent as an escaped string value rather
     * than a nested object, just as syncPull sends since as text, e.g. 0 becomes "0".
     */
    suspend fun syncPush(workspaceId: String, payloadJson: String): ServerResult<String> =
        postRaw(
            "sync_push",
            mapOf("workspace_id" to workspaceId, "payload" to payloadJson),
        )

    // ── تنفيذ مشترك ────────────────────────────────────────────────────────

    private suspend inline fun <reified T> post(
        functionName: String,
        body: Map<String, String>,
    ): ServerResult<T> = withContext(Dispatchers.IO) {
        val baseUrl = baseUrlProvider().trimEnd('/')
        if (baseUrl.isBlank()) {
            return@withContext ServerResult.Failure(
                "server_not_configured",
                "عقد الخادم غير مفعّل بعد — سيعمل تلقائياً فور ربط الخادم",
            )
        }
        try {
            val requestJson = json.encodeToString(body)
            val request = Request.Builder()
                .url("$baseUrl/$functionName")
                .post(requestJson.toRequestBody(mediaType))
                .build()

            // execute blocks the IO thread until the reply arrives or a timeout fires; use closes
            // the response after the body is read.
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string().orEmpty()
                // On a non-2xx status the body is decoded on a best-effort basis; if it is not a
                // valid envelope, error is null and the mapper receives null.
                if (!response.isSuccessful) {
                    // حتى أخطاء الأعمال تأتي بأظرف {ok:false,error}
                    val env = runCatching { json.decodeFromString<ServerEnvelope<Unit>>(responseBody) }.getOrNull()
                    return@withContext ServerResult.Failure(env?.error, ServerErrorMapper.toUserMessage(env?.error))
                }
                val env = json.decodeFromString<ServerEnvelope<T>>(responseBody)
                // A 2xx reply still fails when ok is false or data is null; a body that cannot be
                // decoded throws and lands in the catch below.
                if (env.ok && env.data != null) ServerResult.Success(env.data)
                else ServerResult.Failure(env.error, ServerErrorMapper.toUserMessage(env.error))
            }
        } catch (e: Throwable) {
            // Network errors, timeouts and decode errors all collapse into a failure with a null
            // code.
            ServerResult.Failure(null, ServerErrorMapper.toUserMessage(null))
        }
    }

    private suspend fun postRaw(
        functionName: String,
        body: Map<String, String>,
    ): ServerResult<String> = withContext(Dispatchers.IO) {
        val baseUrl = baseUrlProvider().trimEnd('/')
        if (baseUrl.isBlank()) {
            return@withContext ServerResult.Failure(
                "server_not_configured",
                "عقد الخادم غير مفعّل بعد — سيعمل تلقائياً فور ربط الخادم",
            )
        }
        try {
            val requestJson = json.encodeToString(body)
            val request = Request.Builder()
                .url("$baseUrl/$functionName")
                .post(requestJson.toRequestBody(mediaType))
                .build()
            client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    val env = runCatching { json.decodeFromString<ServerEnvelope<Unit>>(responseBody) }.getOrNull()
                    return@withContext ServerResult.Failure(env?.error, ServerErrorMapper.toUserMessage(env?.error))
                }
                // The body is returned without decoding, so the envelope's ok flag is not checked
                // for 2xx replies here.
                ServerResult.Success(responseBody)
            }
        } catch (e: Throwable) {
            ServerResult.Failure(null, ServerErrorMapper.toUserMessage(null))
        }
    }
}
