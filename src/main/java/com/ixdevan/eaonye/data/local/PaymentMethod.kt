/*
 * Serializable payment methods, each with an Arabic label; PaymentEntity defaults to CASH.
 */
package com.ixdevan.eaonye.data.local

import kotlinx.serialization.Serializable

@Serializable
enum class PaymentMethod(val labelAr: String) {
    CASH("نقداً"),
    TRANSFER("تحويل"),
    OTHER("غيره")
}
