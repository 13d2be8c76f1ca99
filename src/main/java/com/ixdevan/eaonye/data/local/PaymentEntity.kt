/*
 * Defines a payment record that is both a Room row in payment_table and serializable with
 * kotlinx.serialization, tying an amount to a workspace, a meter and an optional tenant.
 */
package com.ixdevan.eaonye.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The date property is stored in the paidAt column, and createdAt and updatedAt default to the
 * time of construction in epoch milliseconds.
 */
@Serializable
@Entity(tableName = "payment_table")
data class PaymentEntity(
    @PrimaryKey val id: String,
    val workspaceId: String,
    val meterId: String,
    val tenantId: String? = null,
    val amount: Double,
    @ColumnInfo(name = "paidAt") val date: Long,
    val method: PaymentMethod = PaymentMethod.CASH,
    val notes: String = "",
    val createdBy: String = "المالك",
    val createdAt: Long = System.currentTimeMillis(),
    val deletedAt: Long? = null,
    val isDeleted: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis(),
    val receiptUri: String? = null
)
