/*
 * Describes one meter as a row of meter_table, keyed by a string id and tied to a workspace and
 * property; kotlinx.serialization can also encode the same object.
 */
package com.ixdevan.eaonye.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Timestamp defaults call System.currentTimeMillis() whenever an instance is built without them,
 * so createdAt and updatedAt hold construction time in epoch milliseconds.
 */
@Serializable
@Entity(tableName = "meter_table")
data class MeterEntity(
    @PrimaryKey val id: String,
    val workspaceId: String,
    val propertyId: String,
    val type: MeterType,
    val meterNumber: String,
    val name: String,
    val photoPath: String? = null,
    val location: String = "",
    val unitPrice: Double = 0.0,
    val tiers: List<PricingTier> = emptyList(),
    val initialReading: Double = 0.0,
    val reminderEnabled: Boolean = false,
    val reminderDayOfMonth: Int? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val deletedAt: Long? = null,
    val isDeleted: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis(),
)
