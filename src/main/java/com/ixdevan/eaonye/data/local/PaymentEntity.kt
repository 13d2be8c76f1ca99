package com.ixdevan.eaonye.data.local

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; a missing createdAt becomes decode time.
 */
@Serializable
data class PaymentEntity(
    val id: String,
    val workspaceId: String,
    val meterId: String,
    val tenantId: String? = null,
    val amount: Double,
    val date: Long,
    val method: PaymentMethod = PaymentMethod.CASH,
    val notes: String = "",
    val createdBy: String = "المالك",
    val createdAt: Long = System.currentTimeMillis(),
    val deletedAt: Long? = null
)
