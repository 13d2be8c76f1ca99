/*
 * Serializable account status reply whose absent JSON fields decode to plan "FREE", 100 credits
 * and no expiry.
 */
package com.ixdevan.eaonye.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AccountStatusResponse(
    val workspaceId: String = "",
    val planType: String = "FREE",
    val readingCredits: Int = 100,
    val proExpiresAt: Long? = null,
)
