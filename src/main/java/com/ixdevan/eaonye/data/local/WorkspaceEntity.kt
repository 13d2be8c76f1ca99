/*
 * Describes one workspace as a Room row in the workspaces table, keyed by its string id, and is
 * also serializable.
 */
package com.ixdevan.eaonye.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * An omitted field gets its default: free plan, 100 reading credits, no pro expiry, and creation
 * time read from the clock.
 */
@Serializable
@Entity(tableName = "workspaces")
data class WorkspaceEntity(
    @PrimaryKey val id: String,
    val name: String,
    val isPersonal: Boolean = false,
    val planType: PlanType = PlanType.FREE,
    val readingCredits: Int = 100,
    val proExpiresAt: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
