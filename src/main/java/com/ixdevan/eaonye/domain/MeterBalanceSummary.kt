/*
 * Holds cost, paid and remaining totals, treating values within half a cent as settled.
 */
package com.ixdevan.eaonye.domain

import kotlin.math.abs

data class MeterBalanceSummary(
    val totalCost: Double,
    val totalPaid: Double,
    val remaining: Double
) {
    /**
     * A zero cost never counts as paid in full.
     */
    val isPaidInFull: Boolean get() = abs(remaining) < 0.005 && totalCost > 0.0
    val isOverpaid: Boolean get() = remaining < -0.005
}
