/*
 * Room row for the properties table that also serializes with kotlinx. The DAO treats a null
 * deletedAt as active, and createdAt defaults to the construction time in epoch milliseconds.
 */
package com.ixdevan.eaonye.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Entity(tableName = "properties")
@Serializable
data class PropertyEntity(
    @PrimaryKey val id: String,
    val workspaceId: String,
    val name: String,
    val type: PropertyType = PropertyType.HOME,
    val address: String = "",
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val deletedAt: Long? = null,
)
