package com.ixdevan.eaonye

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.room.RoomDatabase
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixdevan.eaonye.data.local.IxdevanDatabase
import com.ixdevan.eaonye.data.prefs.AppPreferences
import com.ixdevan.eaonye.data.repository.IxdevanRepository

/** Test helpers: a clean database, preferences and test WorkManager for each test. */
object TestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Robolectric keeps statics between tests, while each test has its own Application and files:
     * the view-model factory (which caches the first Application), the database and the DataStore
     * singletons are rebuilt on this test's context, so the prefs and data start empty.
     */
    fun reset() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        val field = IxdevanDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as IxdevanDatabase?)?.close()
        field.set(null, null)
        IxdevanDatabase.getInstance(context)
        val delegate = Class.forName("com.ixdevan.eaonye.data.prefs.AppPreferencesKt")
            .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        AppPreferences(context)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    fun repository(): IxdevanRepository =
        IxdevanRepository(context, IxdevanDatabase.getInstance(context), AppPreferences(context))
}

/** Waits until a node with this text exists. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

/**
 * The v1 compose test rule runs effects on an UnconfinedTestDispatcher, so a screen's
 * `scope.launch { repository call; nav.popBackStack() }` would resume on Room's executor thread and
 * navigation throws "setCurrentState must be called on the main thread" (a harness artefact; on a
 * device the scope's dispatcher is the main thread). Running Room's work on the calling thread
 * keeps every resumption on the main thread, as on a device.
 */
internal object RoomOnCallerThread : TaskExecutor() {
    override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
    override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
    override fun isMainThread() = Looper.getMainLooper().isCurrentThread
    fun install() {
        ArchTaskExecutor.getInstance().setDelegate(this)
        val db = IxdevanDatabase.getInstance(TestSupport.context)
        RoomDatabase::class.java.getDeclaredField("allowMainThreadQueries").apply { isAccessible = true }.setBoolean(db, true)
    }
    fun uninstall() = ArchTaskExecutor.getInstance().setDelegate(null)
}
