package com.ixdevan.eaonye

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = TestSupport.reset()

    @Test fun appStartsOnHome() {
        ActivityScenario.launch<MainActivity>(Intent(TestSupport.context, MainActivity::class.java)).use {
            compose.waitForText("العقارات (0)")
            compose.onNodeWithText("إضافة عقار").performClick()
            compose.waitForText("حفظ العقار")
        }
    }
}
