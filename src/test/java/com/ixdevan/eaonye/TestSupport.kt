package com.ixdevan.eaonye

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixdevan.eaonye.data.local.IxdevanDatabase
import com.ixdevan.eaonye.data.prefs.AppPreferences
import com.ixdevan.eaonye.data.repository.IxdevanRepository
import com.ixdevan.eaonye.ui.theme.ThemeMode
import kotlinx.coroutines.runBlocking

/** Test helpers: a clean database, preferences and test WorkManager for each test. */
object TestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Robolectric keeps statics between tests: drop the database singleton and reset the prefs. */
    fun reset() {
        val field = IxdevanDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as IxdevanDatabase?)?.close()
        field.set(null, null)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        runBlocking {
            val prefs = AppPreferences(context)
            prefs.setActiveWorkspaceId(AppPreferences.PERSONAL_WORKSPACE_ID)
            prefs.setThemeMode(ThemeMode.SYSTEM)
            prefs.setServerBaseUrl("")
        }
    }

    fun repository(): IxdevanRepository =
        IxdevanRepository(context, IxdevanDatabase.getInstance(context), AppPreferences(context))
}

/** Waits until a node with this text exists. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}
