/*
 * Checks monthly reading reminders built on WorkManager. Saving a meter, switching its reminder
 * off, trashing it and restoring it must keep at most one live unique work item per meter, and
 * that item's initial delay must point at 09:00 on the chosen day. ReadingReminderWorker is also
 * run directly: it posts a notification unless the meter's record screen is open, and it enqueues
 * next month's run in both cases. Last, the notification's content intent is launched to check
 * that it opens the record screen and that ActiveScreenTracker is set while the screen shows and
 * cleared when it is left.
 */
package com.ixdevan.eaonye

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.local.PropertyType
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.reminders.ActiveScreenTracker
import com.ixdevan.eaonye.reminders.ReadingReminderWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.math.abs

/** Monthly reading reminders: scheduling from the repository, the worker, and the notification's deep link. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class RemindersTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A getter, so the context is fetched from TestSupport on each use.
     */
    private val ctx: Context get() = TestSupport.context
    private val ws = "personal_local"
    /**
     * Lazy, so the repository is first created after setUp has run.
     */
    private val repo by lazy { TestSupport.repository() }

    @Before fun setUp() {
        TestSupport.reset()
        // Grants POST_NOTIFICATIONS to the app, so the worker is permitted to post the
        // notifications counted below.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After fun tearDown() {
        // ActiveScreenTracker is a global object that tests write to; clearing it keeps a value
        // from leaking into the next test.
        ActiveScreenTracker.activeRecordReadingMeterId = null
    }

    /**
     * Unwraps a success and fails with a cast error on any other outcome.
     */
    private fun <T> SaveOutcome<T>.ok(): T = (this as SaveOutcome.Success).data

    private fun saveMeter(reminder: Boolean, day: Int?, existingId: String? = null): MeterEntity = runBlocking {
        // Reuses the workspace's first property if there is one and creates one only otherwise, so
        // repeated calls attach to the same property.
        val propertyId = repo.observeProperties(ws).first().firstOrNull()?.id
            ?: repo.saveProperty(ws, null, "بيت", PropertyType.HOME, "", "").ok().id
        // A null existingId creates a new meter; otherwise the meter with that id is saved again
        // with the given reminder flag and day.
        repo.saveMeter(
            ws, existingId, propertyId, MeterType.ELECTRICITY, "", "عداد السطح", null, "", 12.0, 1.0,
            emptyList(), reminder, day, false
        ).ok()
    }

    /** Not-finished work under the meter's unique name. */
    private fun pending(meterId: String): List<WorkInfo> =
        WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("meter_reminder_$meterId").get()
            .filter { !it.state.isFinished }

    /** Millis from now to the day's next 09:00 (strictly after now, or at least next month). */
    private fun expectedDelay(day: Int, nextMonth: Boolean = false): Long {
        val now = LocalDateTime.now()
        // withDayOfMonth throws for a day the month lacks; every day passed here is 28 or less.
        // Example: at 10:00 on the 20th, day 5 gives the 5th at 09:00, which is not after now, so
        // the target moves to the 5th of next month; day 25 stays in this month.
        var target = now.toLocalDate().withDayOfMonth(day).atTime(9, 0)
        if (nextMonth || !target.isAfter(now)) target = target.plusMonths(1)
        return target.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis()
    }

    private fun assertScheduled(meterId: String, day: Int, nextMonth: Boolean = false): WorkInfo {
        val infos = pending(meterId)
        // Exactly one live item shows that rescheduling replaced the earlier item rather than
        // adding another.
        assertEquals("pending reminders", 1, infos.size)
        val info = infos.single()
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        val drift = abs(info.initialDelayMillis - expectedDelay(day, nextMonth))
        // The expected delay is computed after the work was enqueued, so up to a minute of
        // difference is allowed.
        assertTrue("delay ${info.initialDelayMillis} for day $day (drift $drift)", drift < 60_000)
        return info
    }

    private fun notifications() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Builds the worker outside WorkManager and awaits doWork directly with input for day 5, so
     * its result and side effects can be checked right away.
     */
    private fun runWorker(meterId: String) = runBlocking {
        TestListenableWorkerBuilder<ReadingReminderWorker>(ctx)
            .setInputData(
                workDataOf(
                    ReadingReminderWorker.KEY_METER_ID to meterId,
                    ReadingReminderWorker.KEY_METER_NAME to "عداد السطح",
                    ReadingReminderWorker.KEY_METER_TYPE to MeterType.ELECTRICITY.name,
                    ReadingReminderWorker.KEY_DAY_OF_MONTH to 5,
                )
            ).build().doWork()
    }

    @Test fun savedMeterGetsOneReminderWhoseRunNotifiesAndSchedulesNextMonth() {
        val meter = saveMeter(reminder = true, day = 31)
        val first = assertScheduled(meter.id, 28) // the day is capped at 28
        // WorkInfo does not expose input data, so the stored input is read from WorkManager's work
        // spec table; it must carry the capped day 28, not 31.
        val input = WorkManagerImpl.getInstance(ctx).workDatabase.workSpecDao().getWorkSpec(first.id.toString())!!.input
        assertEquals(
            listOf(meter.id, "عداد السطح", "ELECTRICITY", 28),
            listOf(
                input.getString(ReadingReminderWorker.KEY_METER_ID), input.getString(ReadingReminderWorker.KEY_METER_NAME),
                input.getString(ReadingReminderWorker.KEY_METER_TYPE), input.getInt(ReadingReminderWorker.KEY_DAY_OF_MONTH, -1),
            )
        )

        // CoroutineWorker runs off the test thread: wait for the run's own successor.
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.setInitialDelayMet(first.id)
        val deadline = System.currentTimeMillis() + 10_000
        // Loops until a live item with a new id appears, idling the main looper between checks,
        // and fails after ten seconds.
        while (pending(meter.id).none { it.id != first.id }) {
            assertTrue("the reminder run did not enqueue its successor", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // Exactly one notification is posted; its title must name both the meter and the
        // electricity type label.
        val posted = notifications().also { assertEquals("notifications", 1, it.size) }.single()
        val title = posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString()
        assertTrue(title, "عداد السطح" in title && "الكهرباء" in title)
        // The shadow exposes the intent inside the content PendingIntent; it must open
        // MainActivity with the meter id as the record-reading extra.
        val intent = shadowOf(posted.contentIntent).savedIntent
        assertEquals(meter.id, intent.getStringExtra(MainActivity.EXTRA_RECORD_READING_METER_ID))
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // The successor targets the 28th of next month and has a new work id.
        val next = assertScheduled(meter.id, 28, nextMonth = true)
        assertNotEquals(first.id, next.id)
    }

    @Test fun reminderOffOrTrashedIsCancelledAndRestoreOrFirstReadingReschedules() = runBlocking<Unit> {
        // Day 3 with reminders on schedules one item; saving the same meter with reminders off
        // cancels it.
        var meter = saveMeter(reminder = true, day = 3)
        assertScheduled(meter.id, 3)
        meter = saveMeter(reminder = false, day = 3, existingId = meter.id)
        assertTrue(pending(meter.id).isEmpty())

        // With reminders on and no day, the schedule uses today's day of the month, capped at 28,
        // so on the 30th it is the 28th.
        meter = saveMeter(reminder = true, day = null, existingId = meter.id)
        assertScheduled(meter.id, LocalDate.now().dayOfMonth.coerceAtMost(28))
        // the first reading fixes the reminder day and moves the pending reminder to it
        val readingDay = LocalDate.now().withDayOfMonth(if (LocalDate.now().dayOfMonth == 15) 16 else 15)
        val dateMillis = readingDay.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        repo.recordReading(ws, meter.id, 20.0, dateMillis, null, "", "المالك", false).ok()
        assertScheduled(meter.id, readingDay.dayOfMonth)

        // Soft-deleting the meter cancels its reminder, and restoring it enqueues one again for
        // the reading's day.
        repo.softDeleteMeter(repo.observeMeters(ws).first().single())
        assertTrue(pending(meter.id).isEmpty())
        repo.restoreMeter(repo.observeDeletedMeters(ws).first().single())
        assertScheduled(meter.id, readingDay.dayOfMonth)
    }

    @Test fun workerSkipsTheNotificationWhileTheMetersRecordScreenIsOpenButStillReschedules() {
        val meter = saveMeter(reminder = false, day = null)
        // With the tracker on this meter the run succeeds without a notification yet still
        // schedules day 5 of next month, even though the meter was saved with reminders off, so
        // the new run comes from the worker's input.
        ActiveScreenTracker.activeRecordReadingMeterId = meter.id
        assertTrue(runWorker(meter.id) is androidx.work.ListenableWorker.Result.Success)
        assertTrue(notifications().isEmpty())
        assertScheduled(meter.id, 5, nextMonth = true)

        // Any other tracked meter id lets the notification through.
        ActiveScreenTracker.activeRecordReadingMeterId = "another-meter"
        runWorker(meter.id)
        assertEquals(1, notifications().size)
    }

    @Test fun notificationOpensTheRecordScreenAndLeavingItClearsTheTracker() {
        val meter = saveMeter(reminder = false, day = null)
        runWorker(meter.id)
        // The notification's own intent is launched, so its extras decide the first screen.
        val intent: Intent = shadowOf(notifications().single().contentIntent).savedIntent

        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForText("القراءة السابقة", substring = true)
            compose.waitForText("حفظ")
            compose.waitForText("عداد السطح")
            // While the record screen shows, the tracker holds its meter's id.
            assertEquals(meter.id, ActiveScreenTracker.activeRecordReadingMeterId)

            // Pressing back leaves the record screen; the tracker must become null and the home
            // screen's label appear.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(10_000) { ActiveScreenTracker.activeRecordReadingMeterId == null }
            compose.waitForText("العقارات", substring = true)
            assertNull(ActiveScreenTracker.activeRecordReadingMeterId)
        }
    }
}
