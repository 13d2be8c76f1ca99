package com.ixdevan.eaonye.domain

import java.time.YearMonth

/**
 * Single bar data point in monthly bar charts.
 * Maps to one calendar month.
 */
data class MonthlyBarPoint(
    val yearMonth: YearMonth,
    val labelAr: String,
    val consumption: Double,
    val cost: Double,
    val readingCount: Int,
)
