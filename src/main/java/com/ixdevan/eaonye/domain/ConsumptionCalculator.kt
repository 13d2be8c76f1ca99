/*
 * Turns meter readings into consumption, tiered cost, entry checks, balances and monthly chart
 * data as pure functions over entity lists. The balance, 12-month series and month comparison skip
 * rows whose deletedAt is set, and the last two group readings by calendar month in the given
 * zone.
 */
package com.ixdevan.eaonye.domain

import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.data.local.PricingTier
import com.ixdevan.eaonye.data.local.ReadingEntity
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

object ConsumptionCalculator {

    /**
     * A counter that reads lower than before yields zero, never negative consumption.
     */
    fun calculateConsumption(currentReading: Double, previousReading: Double): Double {
        return maxOf(0.0, currentReading - previousReading)
    }

    fun calculateCost(
        consumption: Double,
        unitPrice: Double,
        tiers: List<PricingTier>
    ): Double {
        if (consumption <= 0.0) return 0.0

        // Tier limits are cumulative totals: only the first MAX_TIERS entries as given are kept,
        // before sorting, and non-positive limits are dropped. E.g. tiers up to 10 at 1.0 and up
        // to 30 at 2.0, with consumption 35 and unitPrice 3.0, give 10*1 + 20*2 + 5*3 = 65.
        val sorted = tiers.take(MAX_TIERS)
            .filter { it.upToUnits > 0.0 }
            .sortedBy { it.upToUnits }

        if (sorted.isEmpty()) {
            // With no usable tiers, all units are billed at unitPrice, with a negative price
            // treated as zero.
            return maxOf(0.0, unitPrice) * consumption
        }

        var remaining = consumption
        var previousLimit = 0.0
        var total = 0.0

        for (tier in sorted) {
            if (remaining <= 0.0) break
            // Two tiers with the same limit make a zero-width band, so the second one bills
            // nothing.
            val tierCapacity = maxOf(0.0, tier.upToUnits - previousLimit)
            val unitsInTier = minOf(remaining, tierCapacity)
            total += unitsInTier * maxOf(0.0, tier.unitPrice)
            remaining -= unitsInTier
            previousLimit = tier.upToUnits
        }

        // Units beyond the highest limit are billed at the flat unitPrice.
        if (remaining > 0.0) {
            total += remaining * maxOf(0.0, unitPrice)
        }

        return total
    }

    fun validateNewReading(
        newValue: Double,
        previousValue: Double,
        recentReadingsNewestFirst: List<ReadingEntity>
    ): ReadingValidationResult {
        // The result is Rejected when the value drops, Valid for no change, and JumpWarning when
        // consumption exceeds 1.5 times the mean of up to three newest readings; an average of 20
        // warns above 30, and a zero average never warns.
        if (newValue < previousValue) {
            return ReadingValidationResult.Rejected("القراءة الجديدة أقل من السابقة — راجع الرقم")
        }
        val consumption = newValue - previousValue
        if (consumption == 0.0) {
            return ReadingValidationResult.Valid
        }
        if (recentReadingsNewestFirst.isNotEmpty()) {
            val lastThree = recentReadingsNewestFirst.take(3)
            val avg = lastThree.map { it.consumption }.average()
            if (avg > 0.0 && consumption > 1.5 * avg) {
                return ReadingValidationResult.JumpWarning(
                    "الاستهلاك أعلى بكثير من المعتاد — قد يكون تسرباً أو خطأ في القراءة. " +
                        "تأكيد الحفظ؟",
                    consumption,
                    avg
                )
            }
        }
        return ReadingValidationResult.Valid
    }

    fun calculateBalance(
        readings: List<ReadingEntity>,
        payments: List<PaymentEntity>
    ): MeterBalanceSummary {
        // remaining is positive when cost exceeds payments and negative when overpaid.
        val totalCost = readings.filter { it.deletedAt == null }.sumOf { it.cost }
        val totalPaid = payments.filter { it.deletedAt == null }.sumOf { it.amount }
        return MeterBalanceSummary(
            totalCost = totalCost,
            totalPaid = totalPaid,
            remaining = totalCost - totalPaid
        )
    }

    /** Last 12 calendar months, oldest first; months with no readings get zero values. */
    fun buildLast12MonthsSeries(
        readings: List<ReadingEntity>,
        referenceMonth: YearMonth = YearMonth.now(),
        zoneId: ZoneId = ZoneId.systemDefault()
    ): List<MonthlyBarPoint> {
        val active = readings.filter { it.deletedAt == null }
        val grouped = active.groupBy { reading ->
            val zdt = Instant.ofEpochMilli(reading.date).atZone(zoneId)
            YearMonth.of(zdt.year, zdt.month)
        }
        val arabicMonths = arrayOf(
            "يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو",
            "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"
        )
        // Offsets 11 down to 0 put the oldest month first; a March reference covers the previous
        // April through March.
        return (11 downTo 0).map { offset ->
            val ym = referenceMonth.minusMonths(offset.toLong())
            val monthReadings = grouped[ym].orEmpty()
            MonthlyBarPoint(
                yearMonth = ym,
                labelAr = arabicMonths[ym.monthValue - 1],
                consumption = monthReadings.sumOf { it.consumption },
                cost = monthReadings.sumOf { it.cost },
                readingCount = monthReadings.size
            )
        }
    }

    /** Compare latest calendar month that has readings vs the previous month that has readings. */
    fun compareLastTwoActiveMonths(
        readings: List<ReadingEntity>,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): MonthOverMonthComparison? {
        val active = readings.filter { it.deletedAt == null }
        val grouped = active.groupBy { reading ->
            val zdt = Instant.ofEpochMilli(reading.date).atZone(zoneId)
            YearMonth.of(zdt.year, zdt.month)
        }
        val sortedMonths = grouped.keys.sortedDescending()
        // Fewer than two months with readings gives null; the two months need not be adjacent.
        if (sortedMonths.size < 2) return null

        val currentYm = sortedMonths[0]
        val prevYm = sortedMonths[1]
        val currList = grouped[currentYm].orEmpty()
        val prevList = grouped[prevYm].orEmpty()
        val currCons = currList.sumOf { it.consumption }
        val prevCons = prevList.sumOf { it.consumption }
        val currCost = currList.sumOf { it.cost }
        val prevCost = prevList.sumOf { it.cost }

        // A change percentage is null when the earlier value is zero; e.g. 40 after 50 gives -20.
        val consPct = if (prevCons > 0.0) ((currCons - prevCons) / prevCons) * 100.0 else null
        val costPct = if (prevCost > 0.0) ((currCost - prevCost) / prevCost) * 100.0 else null

        return MonthOverMonthComparison(
            currentMonth = currentYm,
            previousMonth = prevYm,
            currentConsumption = currCons,
            previousConsumption = prevCons,
            consumptionChangePercent = consPct,
            currentCost = currCost,
            previousCost = prevCost,
            costChangePercent = costPct
        )
    }

    const val MAX_TIERS = 3
}
