/*
 * Serializable pair of two doubles: a unit amount and a per-unit price.
 */
package com.ixdevan.eaonye.data.local

import kotlinx.serialization.Serializable

@Serializable
data class PricingTier(
    val upToUnits: Double,
    val unitPrice: Double
)
