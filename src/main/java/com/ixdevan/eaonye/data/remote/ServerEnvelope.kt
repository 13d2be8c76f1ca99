package com.ixdevan.eaonye.data.remote

import kotlinx.serialization.Serializable

/**
 * لفّافة الرد الموحّدة على السيرفر:
 * `{ "ok": true, "data": { ... } }` أو `{ "ok": false, "error": "code" }`.
 */
@Serializable
data class ServerEnvelope<T>(
    val ok: Boolean = false,
    val data: T? = null,
    val error: String? = null,
)
