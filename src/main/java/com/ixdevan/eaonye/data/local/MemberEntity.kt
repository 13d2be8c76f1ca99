/*
 * Defines one member of a workspace, stored as a row of the Room table "members" and serializable
 * with kotlinx, carrying a role and per-action permission flags.
 */
package com.ixdevan.eaonye.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The name property is stored in column "displayLabel". The defaults give a new member the READER
 * role with only adding readings allowed. createdAt is taken in epoch milliseconds when the object
 * is built, including when deserialized data omits it.
 */
@Serializable
@Entity(tableName = "members")
data class MemberEntity(
    @PrimaryKey val id: String,
    val workspaceId: String,
    @ColumnInfo(name = "displayLabel") val name: String,
    val firebaseUid: String? = null,
    val role: MemberRole = MemberRole.READER,
    val isDisabled: Boolean = false,
    val scopePropertyId: String? = null,
    val canAddReading: Boolean = true,
    val canEditReading: Boolean = false,
    val canDeleteReading: Boolean = false,
    val canAddMeter: Boolean = false,
    val canEditMeter: Boolean = false,
    val canDeleteMeter: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
)
