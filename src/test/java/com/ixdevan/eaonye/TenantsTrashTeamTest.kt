/*
 * Drives the tenants, trash and team screens, reached through MainActivity's drawer, and then
 * checks the repository and DAOs for what the UI did. seed makes one property with a water meter,
 * one reading and one payment. seedTrash soft-deletes one item of each of five kinds, so the trash
 * tests can restore or purge them row by row through clickEachRow. The team tests change the
 * workspace plan to see the permission toggles either disabled or saved, and the last two tests
 * call PermissionEvaluator.isAllowed directly with MemberEntity variants.
 */
package com.ixdevan.eaonye

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ixdevan.eaonye.data.local.IxdevanDatabase
import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.data.local.MemberRole
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.local.PaymentMethod
import com.ixdevan.eaonye.data.local.PlanType
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.PropertyType
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.domain.MeterAction
import com.ixdevan.eaonye.domain.PermissionEvaluator.isAllowed
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Tall screen so lists fit without scrolling; the width stays at the default 320dp, since a wider
 * qualifier makes a dialog holding a text field never idle under Robolectric (robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class TenantsTrashTeamTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ws = "personal_local"
    private val repo by lazy { TestSupport.repository() }
    /**
     * A getter, so the database instance is looked up on each use, after setUp has run.
     */
    private val db get() = IxdevanDatabase.getInstance(TestSupport.context)

    @Before fun setUp() = TestSupport.reset()

    /** Starts the app and opens a drawer entry. */
    private fun openFromDrawer(entry: String, block: () -> Unit) =
        ActivityScenario.launch<MainActivity>(Intent(TestSupport.context, MainActivity::class.java)).use {
            // Waits for the home screen before opening the drawer through its menu button's
            // content description.
            compose.waitForText("العقارات", substring = true)
            compose.onNodeWithContentDescription("القائمة").performClick()
            compose.onNodeWithText(entry).performClick()
            block()
        }

    private fun waitGone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Unwraps a success and fails with a cast error on any other outcome.
     */
    private fun <T> ok(outcome: SaveOutcome<T>) = (outcome as SaveOutcome.Success).data

    /** A property with a water meter (reminder on) whose one reading costs 50 and one payment of 30. */
    private fun seed(): Pair<PropertyEntity, MeterEntity> = runBlocking {
        val p = ok(repo.saveProperty(ws, null, "بيت", PropertyType.HOME, "", ""))
        // The meter starts at 0 with price 1 and no tiers, with its reminder on for day 5; the
        // reading of 50 then costs 50, and the payment of 30 leaves 20.
        val m = ok(repo.saveMeter(ws, null, p.id, MeterType.WATER, "7", "عداد الماء", null, "", 0.0, 1.0, emptyList(), true, 5, false))
        ok(repo.recordReading(ws, m.id, 50.0, System.currentTimeMillis(), null, "", "المالك", false))
        ok(repo.savePayment(ws, null, m.id, null, 30.0, System.currentTimeMillis(), PaymentMethod.CASH, "", "المالك"))
        p to m
    }

    @Test fun tenantIsAddedWithMeterEditedAndMovedToTrash() {
        seed()
        openFromDrawer("المستأجرين") {
            compose.waitForText("إضافة مستأجر")
            compose.onNodeWithText("إضافة مستأجر").performClick()
            compose.onNodeWithText("اسم المستأجر").performTextInput("سالم")
            // Tapping the meter's name attaches it to the new tenant.
            compose.onNodeWithText("عداد الماء").performClick()
            compose.onNodeWithText("حفظ المستأجر").performClick()
            // The row shows the attached meter and a remaining of 50 − 30 = 20.
            compose.waitForText("العداد: عداد الماء • المتبقّي: 20")
            compose.onNodeWithText("إرسال الفاتورة").assertExists()

            // Editing reopens the same form, so its save button disappearing marks the dialog
            // closed before the new name is looked for.
            compose.onNodeWithContentDescription("تعديل المستأجر").performClick()
            compose.onNodeWithText("اسم المستأجر").performTextReplacement("سالم علي")
            compose.onNodeWithText("حفظ المستأجر").performClick()
            waitGone("حفظ المستأجر")
            compose.waitForText("سالم علي")

            compose.onNodeWithContentDescription("حذف إلى السلة").performClick()
            waitGone("سالم علي")
        }
        // The trash holds the renamed tenant, still linked to a meter.
        val deleted = runBlocking { repo.observeDeletedTenants(ws).first() }
        assertEquals(listOf("سالم علي"), deleted.map { it.name })
        assertTrue(deleted.single().meterId != null)
    }

    @Test fun blankTenantNameIsRefused() {
        seed()
        openFromDrawer("المستأجرين") {
            compose.waitForText("إضافة مستأجر")
            compose.onNodeWithText("إضافة مستأجر").performClick()
            compose.onNodeWithText("حفظ المستأجر").performClick()
            compose.waitForText("يرجى إدخال اسم المستأجر")
        }
        // The refused save stores no tenant.
        assertTrue(runBlocking { repo.observeTenants(ws).first() }.isEmpty())
    }

    /** Seeds one deleted item of every kind; returns the meter's reminder work name. */
    private fun seedTrash(): String = runBlocking {
        val (p, m) = seed()
        // The tenant is tied to the property and has no meter.
        ok(repo.saveTenant(ws, null, p.id, null, "سالم", "", ""))
        repo.softDeleteProperty(p)
        // The meter is read back from its DAO, so the stored row is soft-deleted rather than the
        // copy seed returned.
        repo.softDeleteMeter(db.meterDao().getById(m.id)!!)
        // The reading and payment come from the active lists; single fails unless exactly one of
        // each exists.
        repo.softDeleteReading(repo.observeReadingsByWorkspace(ws).first().single())
        repo.softDeletePayment(repo.observePaymentsByWorkspace(ws).first().single())
        repo.softDeleteTenant(repo.observeTenants(ws).first().single())
        "meter_reminder_${m.id}"
    }

    /** Clicks the first row's [button] in each of the five sections, one after another. */
    private fun clickEachRow(button: String) {
        // Each pass clicks the first remaining button and waits until one fewer is shown, so index
        // 0 always points at a row still present: five buttons go to 4, then 3, and on down to 0.
        for (left in 4 downTo 0) {
            compose.onAllNodesWithText(button)[0].performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(button).fetchSemanticsNodes().size == left }
        }
    }

    /**
     * Counts in the fixed order properties, meters, readings, payments, tenants, matching the
     * lists asserted below.
     */
    private fun activeCounts() = runBlocking {
        listOf(repo.observeProperties(ws).first().size, repo.observeMeters(ws).first().size,
            repo.observeReadingsByWorkspace(ws).first().size, repo.observePaymentsByWorkspace(ws).first().size,
            repo.observeTenants(ws).first().size)
    }

    @Test fun trashShowsEveryKindAndRestoresItToItsList() {
        val work = seedTrash()
        openFromDrawer("سلة المحذوفات") {
            // Each kind's row text is awaited first, so all five sections have loaded before
            // clicking starts.
            listOf("بيت", "عداد الماء", "قراءة: 50", "دفعة: 30 (نقداً)", "سالم").forEach { compose.waitForText(it) }
            clickEachRow("استعادة")
        }
        assertEquals(listOf(1, 1, 1, 1, 1), activeCounts())
        // Restoring the meter enqueues its reminder again under the unique name seedTrash
        // returned; the single item must be waiting.
        val reminder = WorkManager.getInstance(TestSupport.context).getWorkInfosForUniqueWork(work).get()
        assertEquals(WorkInfo.State.ENQUEUED, reminder.single().state)
    }

    @Test fun deleteForGoodRemovesEveryKind() {
        seedTrash()
        openFromDrawer("سلة المحذوفات") {
            compose.waitForText("سالم")
            clickEachRow("حذف نهائي")
        }
        // Permanent deletion leaves nothing active and nothing in any trash list.
        assertEquals(listOf(0, 0, 0, 0, 0), activeCounts())
        runBlocking {
            assertTrue(repo.observeDeletedProperties(ws).first().isEmpty() && repo.observeDeletedMeters(ws).first().isEmpty() &&
                repo.observeDeletedReadings(ws).first().isEmpty() && repo.observeDeletedPayments(ws).first().isEmpty() &&
                repo.observeDeletedTenants(ws).first().isEmpty())
        }
    }

    @Test fun memberIsAddedAndRemoved() {
        openFromDrawer("الفريق") {
            compose.waitForText("اسم العضو")
            compose.onNodeWithText("اسم العضو").performTextInput("سارة")
            compose.onNodeWithText(MemberRole.COLLECTOR.labelAr).performClick()
            compose.onNodeWithText("إضافة عضو").performClick()
            compose.waitForText("سارة (محصّل)")
            // The DAO holds one member in this workspace, with the collector role.
            assertEquals(listOf(ws to MemberRole.COLLECTOR), runBlocking { db.memberDao().getByWorkspaceSync(ws) }.map { it.workspaceId to it.role })
            compose.onNodeWithContentDescription("إزالة العضو").performClick()
            waitGone("سارة (محصّل)")
        }
        assertTrue(runBlocking { db.memberDao().getByWorkspaceSync(ws) }.isEmpty())
    }

    @Test fun blankMemberNameIsRefused() {
        openFromDrawer("الفريق") {
            compose.waitForText("إضافة عضو")
            compose.onNodeWithText("إضافة عضو").performClick()
            compose.waitForText("يرجى إدخال اسم العضو")
        }
        assertTrue(runBlocking { db.memberDao().getByWorkspaceSync(ws) }.isEmpty())
    }

    private fun seedMember() = runBlocking { repo.upsertMember(MemberEntity("m1", ws, "سارة")) }

    @Test fun freePlanDisablesTogglesAndLeadsToActivation() {
        seedMember()
        openFromDrawer("الفريق") {
            compose.waitForText("تعديل قراءة")
            // Without a PRO plan the toggles are shown but disabled; the activation button leads
            // away from the team screen, seen by the name field going away.
            compose.onNodeWithText("تعديل قراءة").assertIsNotEnabled()
            compose.onNodeWithText("تفعيل مساحة العمل").performClick()
            waitGone("اسم العضو")
        }
    }

    @Test fun proPlanSavesAToggle() {
        runBlocking {
            repo.ensureDefaultWorkspaces()
            // ensureDefaultWorkspaces makes sure the row exists before it is read with !! and
            // saved back with planType PRO.
            db.workspaceDao().upsert(db.workspaceDao().getById(ws)!!.copy(planType = PlanType.PRO))
        }
        seedMember()
        openFromDrawer("الفريق") {
            // Polls until the toggle is present and also enabled.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("تعديل قراءة") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("تفعيل مساحة العمل").assertDoesNotExist()
            compose.onNodeWithText("تعديل قراءة").performClick()
            // Clicking the toggle persists canEditReading, which is polled from the DAO.
            compose.waitUntil(10_000) { runBlocking { db.memberDao().getByWorkspaceSync(ws) }.single().canEditReading }
        }
    }

    @Test fun permissionEvaluatorOwnerDisabledTrashAndScope() {
        // all sets every reading and meter flag except canAddReading, which keeps its default.
        val all = MemberEntity("m", ws, "س", canEditReading = true, canDeleteReading = true, canAddMeter = true, canEditMeter = true, canDeleteMeter = true)
        // A null member is allowed even permanent trash deletion, and an OWNER is allowed even
        // when disabled.
        assertTrue(isAllowed(null, MeterAction.PERMANENT_DELETE_FROM_TRASH))
        assertTrue(isAllowed(all.copy(role = MemberRole.OWNER, isDisabled = true), MeterAction.RESTORE_FROM_TRASH))
        assertTrue(isAllowed(all, MeterAction.ADD_READING))
        // A non-owner member is refused once disabled and never gets the trash actions.
        assertFalse(isAllowed(all.copy(isDisabled = true), MeterAction.ADD_READING))
        assertFalse(isAllowed(all, MeterAction.RESTORE_FROM_TRASH))
        assertFalse(isAllowed(all, MeterAction.PERMANENT_DELETE_FROM_TRASH))
        // Scoped to p1, the member is allowed for p1 and when no property is passed, but refused
        // for p2.
        val scoped = all.copy(scopePropertyId = "p1")
        assertTrue(isAllowed(scoped, MeterAction.ADD_READING, "p1"))
        assertTrue(isAllowed(scoped, MeterAction.ADD_READING))
        assertFalse(isAllowed(scoped, MeterAction.ADD_READING, "p2"))
    }

    @Test fun permissionEvaluatorEachFlagGrantsOnlyItsAction() {
        // none turns canAddReading off explicitly, and the grid below shows that every other
        // default grants none of these actions.
        val none = MemberEntity("m", ws, "س", canAddReading = false)
        val grants = mapOf<MeterAction, (MemberEntity) -> MemberEntity>(
            MeterAction.ADD_READING to { it.copy(canAddReading = true) },
            MeterAction.EDIT_READING to { it.copy(canEditReading = true) },
            MeterAction.DELETE_READING to { it.copy(canDeleteReading = true) },
            MeterAction.ADD_METER to { it.copy(canAddMeter = true) },
            MeterAction.EDIT_METER to { it.copy(canEditMeter = true) },
            MeterAction.DELETE_METER to { it.copy(canDeleteMeter = true) },
        )
        // Tries each grant against all six actions, 36 checks in all, and only the action the
        // grant names may be allowed.
        grants.forEach { (granted, grant) ->
            grants.keys.forEach { action -> assertEquals("$granted/$action", action == granted, isAllowed(grant(none), action)) }
        }
    }
}
