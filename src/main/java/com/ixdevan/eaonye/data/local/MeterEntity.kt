package com.ixdevan.eaonye.data.local

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; a missing createdAt then becomes the decode
 * time.
 */
@Serializable
data class MeterEntity(
    val id: String,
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
)
