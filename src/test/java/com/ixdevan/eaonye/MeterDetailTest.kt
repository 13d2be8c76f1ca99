/*
 * Drives the meter detail screen of MainActivity end to end under Robolectric, then checks both
 * what the screen shows and what the repository holds afterwards. Each test seeds data through the
 * repository and calls openDetail. That helper launches the activity, taps the meter's home card
 * and runs the test body while the activity is alive. The seeded meter starts at 100 and prices
 * its first 10 units at 1, the next 10 at 2 and the rest at 3, so every cost asserted below
 * follows from that tariff.
 */
package com.ixdevan.eaonye

import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.ixdevan.eaonye.data.local.*
import com.ixdevan.eaonye.data.prefs.AppPreferences
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.domain.ConsumptionCalculator
import com.ixdevan.eaonye.domain.ExportManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.YearMonth
import java.time.ZoneId
import java.util.UUID
import java.util.zip.ZipFile

/** Meter detail through MainActivity: readings, payments, trash, invoice, exports, chart (jobs 7-13). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MeterDetailTest {
    /**
     * An empty compose rule sets up no content of its own; the ActivityScenario each test launches
     * supplies the Compose tree that the rule then queries.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * TestSupport.reset runs first and RoomOnCallerThread.install second; the install is paired
     * with the uninstall in tearDown so it does not outlive the test.
     */
    @Before fun setUp() { TestSupport.reset(); RoomOnCallerThread.install() }

    @After fun tearDown() = RoomOnCallerThread.uninstall()

    private val ws = AppPreferences.PERSONAL_WORKSPACE_ID
    /**
     * A getter rather than a stored value, so each use asks TestSupport for the repository after
     * setUp has run.
     */
    private val repo get() = TestSupport.repository()
    /**
     * Milliseconds in one day, used to space reading dates apart.
     */
    private val day = 86_400_000L

    /** A water meter from 100 m³: first 10 units at 1, next 10 at 2, the rest at 3. */
    private fun seedMeter(): MeterEntity = runBlocking {
        // Both saves are cast straight to SaveOutcome.Success, so a refused save fails the test
        // with a cast error instead of going on without a property or meter.
        val p = (repo.saveProperty(ws, null, "عمارة النخيل", PropertyType.BUILDING, "", "") as SaveOutcome.Success).data
        (repo.saveMeter(ws, null, p.id, MeterType.WATER, "W-7", "شقة الدور الأول", null, "", 100.0, 3.0,
            listOf(PricingTier(10.0, 1.0), PricingTier(20.0, 2.0)), false, null, false) as SaveOutcome.Success).data
    }

    /**
     * Saves through the repository rather than the screen and asserts success, so a refused seed
     * reading fails the test right here.
     */
    private fun record(m: MeterEntity, value: Double, date: Long) = runBlocking {
        assertTrue(repo.recordReading(ws, m.id, value, date, null, "", "المالك", false) is SaveOutcome.Success)
    }

    /**
     * Takes the first emission of the meter's reading flow as a one-off snapshot; the assertions
     * expect the values newest first.
     */
    private fun readings(m: MeterEntity) = runBlocking { repo.observeReadingsByMeter(m.id).first() }

    /** Launches the app and opens the meter from its home card. */
    private fun openDetail(m: MeterEntity, block: () -> Unit) =
        ActivityScenario.launch<MainActivity>(Intent(TestSupport.context, MainActivity::class.java)).use {
            // The first wait allows 30 seconds because it covers the activity's start; the card is
            // found by the meter's name and type label joined by a bullet.
            compose.waitForText("${m.name} • ${m.type.labelAr}", timeoutMillis = 30_000)
            click("${m.name} • ${m.type.labelAr}")
            // Waiting for the record button's label confirms the detail screen, not the home list,
            // is showing before the body runs.
            compose.waitForText("تسجيل قراءة ${m.type.labelAr}")
            // The body runs inside use, so the scenario is closed after it even when an assertion
            // throws.
            block()
        }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Polls for up to ten seconds until no node shows the text, since an immediate check could run
     * before the list recomposes.
     */
    private fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** From the detail: opens the record screen and types the value (unsaved). */
    private fun enterReading(value: String) {
        // The button label spells out the water type, so this helper fits only water meters such
        // as the one seedMeter makes.
        click("تسجيل قراءة ماء")
        compose.waitForText("القراءة الجديدة م³")
        // Replacement clears whatever the field held first, so the field ends up holding exactly
        // the given value.
        compose.onNodeWithText("القراءة الجديدة م³").performTextReplacement(value)
    }

    /** Jobs 7 + 8: a typed reading shows its consumption and tiered cost on the detail. */
    @Test fun recordReadingShowsConsumptionAndTieredCost() {
        val m = seedMeter()
        openDetail(m) {
            enterReading("125")
            // 25 units: 10×1 + 10×2 + 5×3 = 45
            compose.waitForText("الاستهلاك المحسوب: 25 م³ • التكلفة: 45")
            click("حفظ")
            // Saving returns to the detail screen, whose readings header then counts one.
            compose.waitForText("القراءات (1)")
            compose.onNodeWithText("الاستهلاك: 25 م³ • التكلفة: 45").assertExists()
            compose.onNodeWithText("125 م³").assertExists()
            compose.onAllNodesWithText("45").assertCountEquals(2) // total cost and remaining
        }
        // Checks storage as well as the screen: exactly one reading, holding 125.
        assertEquals(listOf(125.0), readings(m).map { it.value })
    }

    /** Job 8: a lower reading is refused; a jump is saved only after confirming. */
    @Test fun lowerReadingRefusedAndJumpSavedAfterConfirm() {
        val m = seedMeter()
        val now = System.currentTimeMillis()
        // Two readings a day apart, 110 then 120, make 120 the previous value that new entries are
        // checked against.
        record(m, 110.0, now - 2 * day)
        record(m, 120.0, now - day)
        openDetail(m) {
            enterReading("115")
            click("حفظ")
            // 115 is below the previous 120, so the save is refused with a message and the save
            // button stays, showing the screen was not left.
            compose.waitForText("القراءة الجديدة أقل من السابقة — راجع الرقم")
            compose.onNodeWithText("حفظ").assertExists()
            compose.onNodeWithText("القراءة الجديدة م³").performTextReplacement("200")
            click("حفظ")
            // 200 passes the lower-value check but raises the jump warning, and the count check
            // right after shows nothing is stored before confirming.
            compose.waitForText("تحذير قفزة في الاستهلاك")
            assertEquals(2, readings(m).size)
            click("تأكيد")
            compose.waitForText("القراءات (3)")
            // After confirming, the new reading's consumption is 200 − 120 = 80.
            compose.onNodeWithText("الاستهلاك: 80 م³", substring = true).assertExists()
        }
        // Storage holds all three readings, newest first.
        assertEquals(listOf(200.0, 120.0, 110.0), readings(m).map { it.value })
    }

    /** Job 8: with 100 readings the free plan locks the 101st. */
    @Test fun hundredAndFirstReadingIsLocked() {
        val m = seedMeter()
        // These readings go straight to the reading DAO instead of through recordReading.
        val dao = IxdevanDatabase.getInstance(TestSupport.context).readingDao()
        // Reading i is dated start + i days, so the first is 199 days ago and the last 100 days
        // ago; its value is 100 + i after 99 + i, giving values 101 to 200, each with consumption
        // 1 and cost 1.
        val start = System.currentTimeMillis() - 200 * day
        runBlocking {
            (1..100).forEach { i ->
                dao.upsert(ReadingEntity(UUID.randomUUID().toString(), ws, m.id, 100.0 + i, 99.0 + i, 1.0, 1.0, date = start + i * day))
            }
        }
        openDetail(m) {
            compose.waitForText("القراءات (100)")
            // 201 is above the last value 200, so the refusal that follows comes from the reading
            // count, not from a lower value.
            enterReading("201")
            click("حفظ")
            compose.waitForText("رصيد القراءات")
            compose.onNodeWithText("تم استنفاد رصيد القراءات", substring = true).assertExists()
            compose.onNodeWithText("تفعيل مساحة العمل").assertExists()
        }
        // The locked attempt leaves storage at the 100 seeded readings.
        assertEquals(100, readings(m).size)
    }

    /** Job 10: a payment lowers the remaining; zero is refused. 320dp: wider dialogs with a text field loop (robolectric#8460). */
    @Config(qualifiers = "w320dp-h2000dp")
    @Test fun paymentChangesRemainingAndZeroIsRefused() {
        val m = seedMeter()
        record(m, 125.0, System.currentTimeMillis() - day) // cost 45
        openDetail(m) {
            // The 45 of the seeded reading shows the detail has loaded its cost.
            compose.waitForText("45")
            click("تسجيل دفعة")
            compose.waitForText("حفظ الدفعة")
            // Zero is typed into the empty amount field; saving it must show the validation
            // message.
            compose.onNodeWithText("المبلغ").performTextInput("0")
            click("حفظ الدفعة")
            compose.waitForText("يرجى إدخال مبلغ صحيح أكبر من الصفر")
            compose.onNodeWithText("المبلغ").performTextReplacement("15")
            // Chooses the transfer method, which the payment row then shows in parentheses.
            click("تحويل")
            click("حفظ الدفعة")
            // The dialog's save button disappearing marks the dialog closed before the list is
            // checked.
            gone("حفظ الدفعة")
            compose.waitForText("المدفوعات (1)")
            compose.onNodeWithText("دفعة: 15 (تحويل)").assertExists()
            compose.onNodeWithText("30").assertExists() // remaining 45 - 15
            compose.onNodeWithText("15").assertExists() // total paid
        }
    }

    /** Job 9: a reading's delete icon and the top bar's delete move them to the trash. */
    @Test fun deleteReadingAndMeterToTrash() {
        val m = seedMeter()
        val now = System.currentTimeMillis()
        record(m, 110.0, now - 2 * day)
        record(m, 120.0, now - day)
        openDetail(m) {
            compose.waitForText("القراءات (2)")
            // The 110 row's delete button is found by its position, since it has neither text nor
            // a content description.
            deleteIconOfRow("110 م³").performClick()
            compose.waitForText("القراءات (1)")
            gone("110 م³")
            compose.onNodeWithText("120 م³").assertExists()
            // The meter's own delete, found by its content description, returns to the meter list,
            // whose header counts zero meters.
            compose.onNodeWithContentDescription("حذف العداد إلى السلة").performClick()
            compose.waitForText("العدادات (0)")
        }
        runBlocking {
            // The 110 reading and the meter show up in the workspace's trash flows, and no active
            // meter is left; the 120 reading was never deleted on its own.
            assertEquals(listOf(110.0), repo.observeDeletedReadings(ws).first().map { it.value })
            assertEquals(listOf(m.id), repo.observeDeletedMeters(ws).first().map { it.id })
            assertEquals(emptyList<MeterEntity>(), repo.observeMeters(ws).first())
        }
    }

    /** A reading row's delete button (it has no content description): the text-less button level with the row's value. */
    private fun deleteIconOfRow(valueText: String): SemanticsNodeInteraction {
        // The value text's bounds in root coordinates give the row's vertical extent.
        val row = compose.onNodeWithText(valueText).fetchSemanticsNode().boundsInRoot
        val noText = SemanticsMatcher("no text") { it.config.getOrNull(SemanticsProperties.Text) == null }
        // Two vertical ranges overlap when each starts no lower than the other ends: a node
        // spanning 40 to 88 matches a row spanning 50 to 80, while one spanning 90 to 130 does
        // not.
        val level = SemanticsMatcher("level with $valueText") { it.boundsInRoot.top <= row.bottom && it.boundsInRoot.bottom >= row.top }
        // onNode needs exactly one match, so a second text-less clickable node level with the row
        // makes the lookup fail.
        return compose.onNode(hasClickAction() and noText and level)
    }

    /** Job 11: the invoice is copied without WhatsApp and sent to WhatsApp when it is installed. */
    @Test fun invoiceCopiedWithoutWhatsAppAndSentWithIt() {
        val m = seedMeter()
        record(m, 125.0, System.currentTimeMillis() - day)
        val app = TestSupport.context
        openDetail(m) {
            click("الفاتورة")
            // With no app registered to take the share, the invoice lands on the clipboard, read
            // back from the primary clip's first item.
            compose.waitForText("واتساب غير متوفر — تم نسخ الفاتورة إلى الحافظة")
            val text = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
            // The copied text is the assertion's message, so a failure prints what was copied.
            assertTrue(text, m.name in text && "المتبقّي: 45" in text)

            val whatsapp = ComponentName("com.whatsapp", "com.whatsapp.Send")
            // Registering an activity with an ACTION_SEND filter for text/plain in the default
            // category lets the package manager resolve it, so the second tap takes the WhatsApp
            // path.
            shadowOf(app.packageManager).apply {
                addActivityIfNotPresent(whatsapp)
                addIntentFilterForActivity(whatsapp, IntentFilter(Intent.ACTION_SEND).apply {
                    addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain")
                })
            }
            click("الفاتورة")
            compose.waitForText("تم فتح واتساب لإرسال الفاتورة")
            // nextStartedActivity removes and returns the activity start recorded for the app,
            // here the send intent aimed at the WhatsApp package.
            val sent = shadowOf(app as Application).nextStartedActivity
            assertEquals("com.whatsapp", sent.`package`)
            assertTrue(m.name in sent.getStringExtra(Intent.EXTRA_TEXT).orEmpty())
        }
    }

    /** Job 12: PDF and Excel statements land in Downloads and hold the readings. */
    @Test fun pdfAndExcelStatementsSavedToDownloads() {
        val m = seedMeter()
        val date = System.currentTimeMillis() - day
        record(m, 137.5, date)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Picks the most recently modified file with the extension in Downloads and fails, naming
        // the folder, when there is none.
        fun newest(ext: String): File =
            downloads.listFiles { f -> f.name.endsWith(".$ext") }.orEmpty().maxByOrNull { it.lastModified() }
                ?: throw AssertionError("no .$ext in $downloads")
        openDetail(m) {
            click("PDF")
            compose.waitForText("تم حفظ ملف PDF في التنزيلات", substring = true)
            click("Excel")
            compose.waitForText("تم حفظ ملف Excel في التنزيلات", substring = true)
        }
        // ISO-8859-1 maps each byte to one character, so the binary PDF converts without loss and
        // can be searched as text; the trailing space in "/Type /Page " keeps it from matching
        // "/Type /Pages".
        val pdf = newest("pdf").readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(pdf.take(200), pdf.startsWith("%PDF") && "/Type /Page " in pdf)
        // An xlsx file is a zip archive; its XML parts under xl/ are joined so one search covers
        // every sheet and string table, and hex character references such as &#x41; are turned
        // back into their characters, here A, so the Arabic meter name can be matched.
        val xml = ZipFile(newest("xlsx")).use { zip ->
            zip.entries().toList().filter { it.name.startsWith("xl/") && it.name.endsWith(".xml") }
                .joinToString("\n") { e -> zip.getInputStream(e).readBytes().toString(Charsets.UTF_8) }
        }.replace(Regex("&#x([0-9a-fA-F]+);")) { String(Character.toChars(it.groupValues[1].toInt(16))) } // fastexcel escapes non-ASCII
        // The reading value, the date written as ExportManager.formatDate writes it, and the meter
        // name must all appear.
        assertTrue(xml, "137.5" in xml && ExportManager.formatDate(date) in xml && m.name in xml)
    }

    /** Job 13: a payment's receipt icon shares a text receipt of it through the share sheet. */
    @Test fun paymentReceiptIsShared() {
        val m = seedMeter()
        record(m, 125.0, System.currentTimeMillis() - day) // cost 45
        // The payment of 15 is saved through the repository, leaving 30 of the 45 cost.
        runBlocking { repo.savePayment(ws, null, m.id, null, 15.0, System.currentTimeMillis(), PaymentMethod.CASH, "", "المالك") }
        val app = shadowOf(TestSupport.context as Application)
        openDetail(m) {
            compose.waitForText("المدفوعات (1)")
            compose.onNodeWithContentDescription("Payment Receipt").performClick()
            // Polls until an activity start is recorded, without removing it; the assertion after
            // the scenario closes takes it.
            compose.waitUntil(5_000) { app.peekNextStartedActivity() != null }
        }
        // The started intent carries the actual send intent in EXTRA_INTENT, as a share chooser
        // does, so the text is checked on that inner intent.
        val send = app.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val text = send.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
        assertTrue(text, Intent.ACTION_SEND == send.action && m.name in text && "المبلغ: 15" in text && "المتبقّي: 30" in text)
    }

    /** Job 7: a month under its bar narrows the readings; choosing it again clears. */
    @Test fun chartMonthNarrowsReadings() {
        val m = seedMeter()
        val zone = ZoneId.systemDefault()
        // Noon in the system zone keeps each timestamp well inside the intended day and month.
        fun at(ym: YearMonth, d: Int) = ym.atDay(d).atTime(12, 0).atZone(zone).toInstant().toEpochMilli()
        // Two months back and one month back give two separate months: 110 alone in the older one,
        // 120 and 130 in the last one.
        val older = YearMonth.now().minusMonths(2)
        val last = YearMonth.now().minusMonths(1)
        record(m, 110.0, at(older, 10))
        record(m, 120.0, at(last, 5))
        record(m, 130.0, at(last, 15))
        // The series is built from no readings only to map each month to the label shown under its
        // bar, which the test then taps.
        val label = ConsumptionCalculator.buildLast12MonthsSeries(emptyList()).associate { it.yearMonth to it.labelAr }
        openDetail(m) {
            compose.waitForText("القراءات (3)")
            // Tapping a month's label narrows the list to that month's readings, so three become
            // one.
            click(label.getValue(older))
            compose.waitForText("القراءات (1)")
            compose.onNodeWithText("110 م³").assertExists()
            gone("130 م³")
            click(label.getValue(last))
            compose.waitForText("القراءات (2)")
            // Tapping the same month a second time clears the filter and brings back all three
            // readings.
            click(label.getValue(last))
            compose.waitForText("القراءات (3)")
        }
    }
}
