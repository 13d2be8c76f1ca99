/*
 * Launches MainActivity under Robolectric and checks app-level behaviour through the Compose tree:
 * the start screen, the saved dark theme and the launch extra that opens reading entry. Each test
 * starts from TestSupport.reset() and builds its Intent through launch(). It closes the
 * ActivityScenario with use, so a later launch gets a new activity. Data a screen needs is saved
 * through the repository before launching.
 */
package com.ixdevan.eaonye

import android.content.Intent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.data.local.PropertyType
import com.ixdevan.eaonye.ui.theme.DarkBackground
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AppShellTest {
    /**
     * An empty rule hosts no content of its own; it finds the composition of whichever activity
     * ActivityScenario launched.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = TestSupport.reset()

    /**
     * A null meterId leaves the extra off; any other value, even a blank one, goes on the Intent
     * under EXTRA_RECORD_READING_METER_ID.
     */
    private fun launch(meterId: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(TestSupport.context, MainActivity::class.java).apply {
            meterId?.let { putExtra(MainActivity.EXTRA_RECORD_READING_METER_ID, it) }
        })

    @Test fun appStartsOnHomeWithDefaultWorkspacesAndABlankExtraStaysHome() {
        // A whitespace-only meter id is passed, and home must still show with no previous-reading
        // text from the reading form.
        launch("  ").use {
            compose.waitForText("العقارات (0)")
            compose.waitForText("الباقة: مجاني", substring = true)
            compose.onNodeWithText("مساحة العقار الرئيسية").assertExists()
            assertTrue(compose.onAllNodesWithText("القراءة السابقة", substring = true).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test fun darkThemeIsSavedAndAppliedAfterRestart() {
        launch().use { scenario ->
            compose.waitForText("العقارات (0)")
            compose.onNodeWithContentDescription("القائمة").performClick()
            // The drawer slides in before its chip can be tapped.
            compose.waitUntil(5_000) { runCatching { compose.onNodeWithText("داكن").assertIsDisplayed() }.isSuccess }
            compose.onNodeWithText("داكن").performClick()
            waitForDarkBars(scenario)
        }
        // A new activity and view model read the saved mode, and the theme paints the bars dark.
        launch().use { scenario -> waitForDarkBars(scenario) }
    }

    /**
     * Polls for up to five seconds. The scenario exposes the activity only inside onActivity, so
     * the status bar colour is copied into a local there and then compared with DarkBackground as
     * an ARGB int.
     */
    private fun waitForDarkBars(scenario: ActivityScenario<MainActivity>) = compose.waitUntil(5_000) {
        var bar = 0
        scenario.onActivity { bar = it.window.statusBarColor }
        bar == DarkBackground.toArgb()
    }

    @Test fun launchExtraOpensRecordReading() {
        val repo = TestSupport.repository()
        // The meter is saved with an initial reading of 12 and no readings, so the form opened by
        // the extra shows 12 as the previous value.
        val meterId = runBlocking {
            val property = (repo.saveProperty("personal_local", null, "بيت", PropertyType.HOME, "", "") as SaveOutcome.Success).data
            (repo.saveMeter("personal_local", null, property.id, MeterType.WATER, "7", "عداد السطح", null, "", 12.0,
                1.0, emptyList(), false, null, false) as SaveOutcome.Success).data.id
        }
        launch(meterId).use {
            compose.waitForText("القراءة السابقة: 12", substring = true)
            compose.onNodeWithText("عداد السطح").assertExists()
        }
    }
}
