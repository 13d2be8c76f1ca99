package com.ixdevan.eaonye.domain

import java.time.YearMonth

/**
 * Month-over-month comparison of consumption and cost (current vs previous month).
 */
data class MonthOverMonthComparison(
    val currentMonth: YearMonth,
    val previousMonth: YearMonth,
    val currentConsumption: Double,
    val previousConsumption: Double,
    val consumptionChangePercent: Double?,
    val currentCost: Double,
    val previousCost: Double,
    val costChangePercent: Double?,
)
