/*
 * Computes each meter's next monthly 09:00 reminder time and enqueues a one-time
 * ReadingReminderWorker for it. The work is keyed by a per-meter unique name with REPLACE, so each
 * meter has at most one pending reminder. syncMeterReminder maps a meter's stored settings onto
 * this schedule, and the worker calls scheduleMonthly again after every run.
 */
package com.ixdevan.eaonye.reminders

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.MeterType
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit

object ReminderScheduler {

    /**
     * Enqueue and cancel must build the same name, or cancel will miss the pending work.
     */
    private fun workName(meterId: String) = "meter_reminder_$meterId"

    fun syncMeterReminder(context: Context, meter: MeterEntity) {
        if (!meter.reminderEnabled || meter.deletedAt != null) {
            cancel(context, meter.id)
            return
        }
        // When no day is set, today's date is used. The value is clamped to 1..28 so the day
        // exists in every month, for example 31 becomes 28.
        val day = (meter.reminderDayOfMonth ?: LocalDate.now().dayOfMonth).coerceIn(1, 28)
        scheduleMonthly(context, meter.id, meter.name, meter.type, day, forceNextMonth = false)
    }

    fun scheduleMonthly(
        context: Context,
        meterId: String,
        meterName: String,
        meterType: MeterType,
        dayOfMonth: Int,
        forceNextMonth: Boolean,
    ) {
        val now = LocalDateTime.now()
        // The value is clamped again because the worker passes its stored day straight back in.
        val safeDay = dayOfMonth.coerceIn(1, 28)
        // For example, at 14:00 on Mar 10 with day 5, the first target is Mar 5 09:00. That is not
        // after now, so the branch below moves it to Apr 5. With day 20 it stays Mar 20 09:00.
        var target = now
            .withDayOfMonth(safeDay)
            .withHour(9)
            .withMinute(0)
            .withSecond(0)

        if (forceNextMonth || !target.isAfter(now)) {
            target = target.plusMonths(1).withDayOfMonth(safeDay)
        }

        val initialDelayMillis = target
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli() - System.currentTimeMillis()

        // The one-second floor keeps the delay positive when the target is already reached.
        val request = OneTimeWorkRequestBuilder<ReadingReminderWorker>()
            .setInitialDelay(initialDelayMillis.coerceAtLeast(1_000L), TimeUnit.MILLISECONDS)
            .setInputData(
                workDataOf(
                    ReadingReminderWorker.KEY_METER_ID to meterId,
                    ReadingReminderWorker.KEY_METER_NAME to meterName,
                    ReadingReminderWorker.KEY_METER_TYPE to meterType.name,
                    ReadingReminderWorker.KEY_DAY_OF_MONTH to safeDay,
                ),
            )
            .build()

        WorkManager.getInstance(context).enqueueUniqueWork(
            workName(meterId),
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    fun cancel(context: Context, meterId: String) {
        WorkManager.getInstance(context).cancelUniqueWork(workName(meterId))
    }
}
