package com.ixdevan.eaonye.data.local

import kotlinx.serialization.Serializable

/**
 * Fields missing on decode take these defaults; createdAt becomes current epoch millis.
 */
@Serializable
data class WorkspaceEntity(
    val id: String,
    val name: String,
    val isPersonal: Boolean = false,
    val planType: PlanType = PlanType.FREE,
    val readingCredits: Int = 100,
    val proExpiresAt: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
