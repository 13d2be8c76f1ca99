/*
 * Serializable code lookup reply; absent fields decode to "FREE", zero credits, and valid false.
 */
package com.ixdevan.eaonye.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LookupCodeResponse(
    val planType: String = "FREE",
    val readingCredits: Int = 0,
    val valid: Boolean = false,
)
