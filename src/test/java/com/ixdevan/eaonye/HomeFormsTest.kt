/*
 * Drives the home screen, property form, meter form, trash and workspace switching through
 * MainActivity on a 411 x 2000 dp configuration, asserting both on the Compose tree and on what
 * the repository stores. setUp resets state via TestSupport and calls
 * RoomOnCallerThread.install(), which tearDown undoes. Tests that need existing data seed it
 * through the repository before launch, then wait for the home header. Typing and clicking go
 * through the label-based helpers, and state changes are awaited with waitForText or gone.
 */
package com.ixdevan.eaonye

import android.content.Intent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.local.PricingTier
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.PropertyType
import com.ixdevan.eaonye.data.prefs.AppPreferences
import com.ixdevan.eaonye.data.repository.SaveOutcome
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home screen, property form and meter form, driven through MainActivity (jobs 1-6). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class HomeFormsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() { TestSupport.reset(); RoomOnCallerThread.install() }

    @After fun tearDown() = RoomOnCallerThread.uninstall()

    private val personal = AppPreferences.PERSONAL_WORKSPACE_ID
    /**
     * Ids of the two workspaces created by default, used to read back what each workspace holds.
     */
    private val managed = AppPreferences.DEFAULT_MANAGED_WORKSPACE_ID

    /** Launches the app and waits (cold start can be slow) for home before running [block]. */
    private fun launch(block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch<MainActivity>(Intent(TestSupport.context, MainActivity::class.java)).use {
            compose.waitForText("العقارات (", substring = true, timeoutMillis = 30_000)
            block(it)
        }

    /**
     * Saves a BUILDING property straight through the repository and fails with a
     * ClassCastException on any other outcome.
     */
    private fun seedProperty(name: String, ws: String = personal): PropertyEntity = runBlocking {
        (TestSupport.repository().saveProperty(ws, null, name, PropertyType.BUILDING, "", "") as SaveOutcome.Success).data
    }

    /**
     * A meter with a zero initial reading, unit price 2.0, no tiers and no duplicate confirmation,
     * in the property's own workspace.
     */
    private fun seedMeter(p: PropertyEntity, type: MeterType, number: String, name: String, location: String = "") = runBlocking {
        (TestSupport.repository().saveMeter(p.workspaceId, null, p.id, type, number, name, null, location, 0.0, 2.0,
            emptyList(), false, null, false) as SaveOutcome.Success).data
    }

    /**
     * Only the first emission of the flow is taken, so this is a snapshot of active meters at call
     * time.
     */
    private fun meters(ws: String = personal): List<MeterEntity> = runBlocking { TestSupport.repository().observeMeters(ws).first() }

    /**
     * Waits up to 10 seconds until no node shows the text, for dialogs and buttons that disappear
     * after a state change.
     */
    private fun gone(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    /**
     * onNodeWithText needs exactly one matching node, so a label shared by two fields would fail
     * here.
     */
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performTextInput(value)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Job 1 + 2: a blank name stays on the form with the error; a named property lands on home. */
    @Test fun addPropertyThroughFormAndBlankNameIsRefused() = launch {
        compose.waitForText("العقارات (0)")
        click("إضافة عقار")
        compose.waitForText("حفظ العقار")
        // Saving with an empty name must keep the form open and show the name error.
        click("حفظ العقار")
        compose.waitForText("يرجى إدخال اسم العقار")
        type("اسم العقار", "عمارة النخيل")
        type("العنوان", "شارع الملك")
        click("محل")
        click("حفظ العقار")
        compose.waitForText("العقارات (1)")
        compose.onNodeWithText("عمارة النخيل").assertExists()
        // The card joins the chosen type and the address with a bullet, so the chip tap was stored
        // as SHOP.
        compose.onNodeWithText("محل • شارع الملك").assertExists()
        assertEquals(PropertyType.SHOP, runBlocking { TestSupport.repository().observeProperties(personal).first() }.single().type)
    }

    /** Issue 12: a property deleted from its home card lands in the trash, and restoring it brings it back home. */
    @Test fun propertyDeletedFromCardIsRestoredFromTrash() = launch { scenario ->
        click("إضافة عقار")
        compose.waitForText("حفظ العقار")
        type("اسم العقار", "عمارة النخيل")
        click("حفظ العقار")
        compose.waitForText("العقارات (1)")
        // Deleting from the home card is a soft delete: the count drops to 0 but the row stays in
        // the trash.
        compose.onNodeWithContentDescription("حذف إلى السلة").performClick()
        compose.waitForText("العقارات (0)")
        compose.onNodeWithContentDescription("القائمة").performClick()
        click("سلة المحذوفات")
        compose.waitForText("عمارة النخيل")
        click("استعادة")
        // Waiting for the restore button to vanish makes sure the restore ran before going back.
        gone("استعادة")
        // Back is sent through the dispatcher inside onActivity, which leaves the trash screen for
        // home.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("العقارات (1)")
        compose.onNodeWithText("عمارة النخيل").assertExists()
    }

    /** Job 3: the free plan holds one property; the lock dialog's button opens activation (back returns to the form). */
    @Test fun secondPropertyOnFreePlanIsLockedAndLeadsToActivation() {
        seedProperty("عمارة النخيل")
        launch { scenario ->
            compose.waitForText("العقارات (1)")
            click("إضافة عقار")
            compose.waitForText("حفظ العقار")
            type("اسم العقار", "فيلا الياسمين")
            click("حفظ العقار")
            // The seeded property uses the free allowance, so saving a second one opens the lock
            // dialog instead of storing it.
            compose.waitForText("توسيع العقارات")
            compose.onNodeWithText("الباقة المجانية تسمح بعقار واحد فقط", substring = true).assertExists()
            click("تفعيل مساحة العمل")
            gone("توسيع العقارات")
            gone("حفظ العقار")
            // The form was covered by a pushed screen, not popped: back brings it again.
            compose.onAllNodesWithText("العقارات (", substring = true).assertCountEquals(0)
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForText("حفظ العقار")
        }
        assertEquals(1, runBlocking { TestSupport.repository().observeProperties(personal).first() }.size)
    }

    /** Job 4 + 5: a tiered water meter and an electricity meter through the form; the 2nd reuses the number and asks first. */
    @Test fun addTwoMetersThroughFormWithDuplicateNumberConfirmation() {
        // The property is seeded so the add-meter button is available on launch.
        seedProperty("عمارة النخيل")
        launch {
            compose.waitForText("إضافة عداد")
            click("إضافة عداد")
            compose.waitForText("حفظ واعتماد العداد")
            click("عداد مياه")
            type("اسم المنزل / المحل", "شقة الدور الأول")
            type("رقم العداد (إجباري)", "W-17")
            type("القراءة الافتتاحية (إجباري)", "100")
            type("السعر الثابت للوحدة", "3")
            // Adding a tier shows its own unit-limit and price fields; 10 units at 1.5 is stored
            // as one PricingTier.
            click("إضافة شريحة")
            type("حتى (وحدة)", "10")
            type("السعر", "1.5")
            click("حفظ واعتماد العداد")
            compose.waitForText("شقة الدور الأول • ماء")
            compose.waitForText("العدادات (1)")

            click("إضافة عداد")
            compose.waitForText("حفظ واعتماد العداد")
            click("عداد كهرباء")
            type("اسم المنزل / المحل", "المحل التجاري")
            // Reuses W-17 from the water meter, which triggers the duplicate-number dialog.
            type("رقم العداد (إجباري)", "W-17")
            type("القراءة الافتتاحية (إجباري)", "0")
            click("حفظ واعتماد العداد")
            compose.waitForText("تنبيه رقم مكرر")
            // Cancelling keeps the form and saves nothing.
            click("إلغاء")
            gone("تنبيه رقم مكرر")
            compose.onNodeWithText("حفظ واعتماد العداد").assertExists()
            assertEquals(1, meters().size)
            // The form still holds its values after cancelling, so saving again re-opens the same
            // dialog.
            click("حفظ واعتماد العداد")
            compose.waitForText("تنبيه رقم مكرر")
            click("متابعة الحفظ")
            compose.waitForText("العدادات (2)")
            compose.onNodeWithText("المحل التجاري • كهرباء").assertExists()
            compose.onNodeWithText("شقة الدور الأول • ماء").assertExists()
        }
        val byName = meters().associateBy { it.name }
        val water = byName.getValue("شقة الدور الأول")
        assertEquals(MeterType.WATER, water.type)
        assertEquals(100.0, water.initialReading, 0.0)
        // The tier typed in the form is stored as entered, alongside the separate base unit price
        // of 3.
        assertEquals(listOf(PricingTier(10.0, 1.5)), water.tiers)
        assertEquals(MeterType.ELECTRICITY, byName.getValue("المحل التجاري").type)
        assertEquals("W-17", byName.getValue("المحل التجاري").meterNumber)
    }

    /** Job 4 (limit): with two meters, a third on the free plan shows the lock and is not saved. */
    @Test fun thirdMeterOnFreePlanIsLocked() {
        // Two seeded meters fill the free meter allowance before the form is opened.
        val p = seedProperty("عمارة النخيل")
        seedMeter(p, MeterType.WATER, "W-1", "شقة 1")
        seedMeter(p, MeterType.ELECTRICITY, "E-1", "شقة 2")
        launch {
            compose.waitForText("العدادات (2)")
            click("إضافة عداد")
            compose.waitForText("حفظ واعتماد العداد")
            click("عداد مياه")
            type("اسم المنزل / المحل", "شقة 3")
            type("رقم العداد (إجباري)", "W-3")
            type("القراءة الافتتاحية (إجباري)", "0")
            click("حفظ واعتماد العداد")
            compose.waitForText("الباقة المجانية تسمح بعدادين فقط", substring = true)
            compose.onNodeWithText("تفعيل مساحة العمل").assertExists()
        }
        assertEquals(2, meters().size)
    }

    /** Job 6: type chips, status chips and the search box each narrow the meters list. */
    @Test fun typeStatusAndSearchFiltersNarrowMeters() {
        val p = seedProperty("عمارة النخيل")
        seedMeter(p, MeterType.WATER, "W-100", "شقة الحديقة", location = "السطح")
        val elec = seedMeter(p, MeterType.ELECTRICITY, "E-200", "المحل التجاري")
        // Only the electricity meter gets a reading: 50 units at unit price 2.0 with no payment.
        // It counts as having a remaining balance, while the water meter with no readings counts
        // as settled.
        runBlocking { TestSupport.repository().recordReading(personal, elec.id, 50.0, System.currentTimeMillis(), null, "", "المالك", false) }
        val waterCard = "شقة الحديقة • ماء"
        val elecCard = "المحل التجاري • كهرباء"
        // Waits for the meters header with the expected count, then requires each card to appear
        // once if listed and not at all otherwise.
        fun shows(count: Int, vararg cards: String) {
            compose.waitForText("العدادات ($count)")
            listOf(waterCard, elecCard).forEach { card ->
                compose.onAllNodesWithText(card).assertCountEquals(if (card in cards) 1 else 0)
            }
        }
        launch {
            shows(2, waterCard, elecCard)
            click("ماء"); shows(1, waterCard)
            click("كهرباء"); shows(1, elecCard)
            // The all-types chip clears the type filter before the status chips are tried, so each
            // filter is checked on its own.
            click("كل الأنواع"); shows(2, waterCard, elecCard)
            click("عليه متبقّي"); shows(1, elecCard)
            click("مسدّد"); shows(1, waterCard)
            click("الكل"); shows(2, waterCard, elecCard)
            type("بحث بالاسم أو الرقم أو الموقع", "E-200"); shows(1, elecCard)
            // Replacing the text instead of appending shows that the search also matches the
            // location field of the water meter.
            compose.onNodeWithText("بحث بالاسم أو الرقم أو الموقع").performTextReplacement("السطح"); shows(1, waterCard)
        }
    }

    /** Job 6 (workspaces): the managed workspace has its own lists and its own one-property allowance. */
    @Test fun managedWorkspaceShowsItsOwnLists() {
        val p = seedProperty("عمارة النخيل")
        seedMeter(p, MeterType.WATER, "W-1", "شقة الحديقة")
        launch {
            compose.waitForText("العدادات (1)")
            compose.waitForText("العقارات (1)")
            // Tapping the managed workspace chip switches both lists, which start empty there.
            click("مساحة العقار الرئيسية")
            compose.waitForText("العقارات (0)")
            compose.waitForText("العدادات (0)")
            gone("عمارة النخيل")
            gone("شقة الحديقة • ماء")
            click("إضافة عقار")
            compose.waitForText("حفظ العقار")
            type("اسم العقار", "برج الإدارة")
            // The personal workspace already holds one property, yet this save succeeds, so the
            // free allowance is counted per workspace.
            click("حفظ العقار")
            compose.waitForText("برج الإدارة")
            compose.waitForText("العقارات (1)")
            click("حسابي الشخصي")
            compose.waitForText("عمارة النخيل")
            gone("برج الإدارة")
        }
        // Read after the scenario closes, the managed workspace holds only the property added
        // there.
        assertEquals(listOf("برج الإدارة"), runBlocking { TestSupport.repository().observeProperties(managed).first() }.map { it.name })
    }
}
