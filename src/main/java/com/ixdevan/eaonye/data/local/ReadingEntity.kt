/*
 * One row of the readings table, also serializable. It stores consumption and cost as given values
 * rather than deriving them here. createdAt defaults to the time of construction, and a non-null
 * deletedAt marks the row as soft-deleted.
 */
package com.ixdevan.eaonye.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "readings")
data class ReadingEntity(
    @PrimaryKey val id: String,
    val workspaceId: String,
    val meterId: String,
    val value: Double,
    val previousValue: Double,
    val consumption: Double,
    val cost: Double,
    val photoPath: String? = null,
    val date: Long,
    val notes: String = "",
    val createdBy: String = "المالك",
    val createdAt: Long = System.currentTimeMillis(),
    val deletedAt: Long? = null
)
