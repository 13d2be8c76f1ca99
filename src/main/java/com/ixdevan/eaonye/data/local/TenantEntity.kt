package com.ixdevan.eaonye.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A tenant of a property, optionally linked to one meter. A non-null deletedAt marks a
 * soft-deleted row.
 */
@Serializable
@Entity(tableName = "tenants")
data class TenantEntity(
    @PrimaryKey val id: String,
    val workspaceId: String,
    val propertyId: String,
    val meterId: String? = null,
    val name: String,
    val phone: String = "",
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val deletedAt: Long? = null
)
