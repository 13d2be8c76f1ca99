/*
 * Serializable workspace id and name; role defaults to OWNER when missing.
 */
package com.ixdevan.eaonye.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RemoteWorkspaceSummary(
    val id: String,
    val name: String,
    val role: String = "OWNER",
)
