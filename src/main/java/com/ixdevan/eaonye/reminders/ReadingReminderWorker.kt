/*
 * Runs as a WorkManager job that ReminderScheduler enqueues for one meter, and it reads the meter
 * id, name, type and day from input data using the companion keys, which both classes share. It
 * posts a notification unless ActiveScreenTracker shows that meter's record-reading screen is
 * open. In either case it then enqueues next month's run, so each single run continues the monthly
 * chain.
 */
package com.ixdevan.eaonye.reminders

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixdevan.eaonye.MainActivity
import com.ixdevan.eaonye.R
import com.ixdevan.eaonye.data.local.MeterType

class ReadingReminderWorker(
    private val appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A missing id or name fails the job before it reschedules, so that meter's reminder chain
        // stops there.
        val meterId = inputData.getString(KEY_METER_ID) ?: return Result.failure()
        val meterName = inputData.getString(KEY_METER_NAME) ?: return Result.failure()
        val meterTypeName = inputData.getString(KEY_METER_TYPE) ?: MeterType.WATER.name
        val dayOfMonth = inputData.getInt(KEY_DAY_OF_MONTH, 1)

        // When the notification is skipped, the reschedule below still runs.
        if (ActiveScreenTracker.activeRecordReadingMeterId != meterId) {
            showLocalNotification(meterId = meterId, meterName = meterName, meterTypeName = meterTypeName)
        }

        // forceNextMonth is needed because the job can fire slightly before 09:00 on the target
        // day. Without it, the target would still be later today and the reminder would repeat.
        // For example, a run at 08:59:58 on the 15th is moved to the 15th of next month.
        ReminderScheduler.scheduleMonthly(
            context = appContext,
            meterId = meterId,
            meterName = meterName,
            meterType = runCatching { MeterType.valueOf(meterTypeName) }.getOrDefault(MeterType.WATER),
            dayOfMonth = dayOfMonth,
            forceNextMonth = true,
        )
        return Result.success()
    }

    private fun showLocalNotification(
        meterId: String,
        meterName: String,
        meterTypeName: String,
    ) {
        // From API 33, posting needs the runtime POST_NOTIFICATIONS grant. Without it the method
        // returns with no notification and no error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) return
        }

        val channelId = "ixdevan_meter_reminders"
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists only updates its name and description, so calling
        // this on every run is harmless.
        manager.createNotificationChannel(
            NotificationChannel(
                channelId,
                appContext.getString(R.string.reminder_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = appContext.getString(R.string.reminder_channel_desc)
            },
        )

        // Only the exact ELECTRICITY name gets the first label. Any other value, including an
        // unparsable one, gets the second.
        val typeLabel = if (meterTypeName == MeterType.ELECTRICITY.name) "الكهرباء" else "الماء"
        val title = "موعد قراءة عداد $typeLabel — $meterName"
        val launchIntent = Intent(appContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("extra_record_reading_meter_id", meterId)
        }
        // meterId.hashCode() is both this request code and the notification id. With
        // FLAG_UPDATE_CURRENT, a later reminder for the same meter replaces both the earlier
        // intent extras and the earlier notification.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            meterId.hashCode(),
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(appContext, channelId)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText("اضغط لتسجيل القراءة الشهرية الآن")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        NotificationManagerCompat.from(appContext).notify(meterId.hashCode(), notification)
    }

    companion object {
        const val KEY_METER_ID = "meter_id"
        const val KEY_METER_NAME = "meter_name"
        const val KEY_METER_TYPE = "meter_type"
        const val KEY_DAY_OF_MONTH = "day_of_month"
    }
}
