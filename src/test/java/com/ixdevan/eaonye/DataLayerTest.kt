/*
 * Exercises the repository against the real Room database and checks the pure domain helpers, each
 * test starting from TestSupport.reset() and a fresh repository. Repository tests go through small
 * wrappers (property, saveMeter, read) that fill fixed arguments, and unwrap results with ok(),
 * which fails the test on any non-Success outcome. setPlan writes the workspace row straight
 * through the DAO, so plan and credits can be set without repository rules. The domain tests feed
 * hand-built entities into ConsumptionCalculator, FreePlanLimits, ServerErrorMapper and
 * IxdevanConverters.
 */
package com.ixdevan.eaonye

import com.ixdevan.eaonye.data.local.IxdevanConverters
import com.ixdevan.eaonye.data.local.IxdevanDatabase
import com.ixdevan.eaonye.data.local.MemberRole
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.data.local.PaymentMethod
import com.ixdevan.eaonye.data.local.PlanType
import com.ixdevan.eaonye.data.local.PricingTier
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.PropertyType
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.TenantEntity
import com.ixdevan.eaonye.data.local.WorkspaceEntity
import com.ixdevan.eaonye.data.remote.ServerErrorMapper
import com.ixdevan.eaonye.data.repository.IxdevanRepository
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.domain.ConsumptionCalculator
import com.ixdevan.eaonye.domain.FreePlanLimits
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZoneOffset

/** Rules of the repository (over the real Room database) and of the domain helpers. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val ws = "personal_local"
    private lateinit var repo: IxdevanRepository
    /**
     * A getter rather than a stored value, so each access calls getInstance again instead of
     * holding one instance across the reset in setUp.
     */
    private val db get() = IxdevanDatabase.getInstance(TestSupport.context)

    @Before fun setUp() {
        TestSupport.reset()
        repo = TestSupport.repository()
    }

    /**
     * The failure message carries the actual outcome, so a rejected save shows why it was refused.
     */
    private fun <T> SaveOutcome<T>.ok(): T =
        (this as? SaveOutcome.Success)?.data ?: throw AssertionError("expected Success, got $this")

    /**
     * Epoch millis for noon of the given day in the system default zone.
     */
    private fun day(y: Int, m: Int, d: Int): Long =
        LocalDate.of(y, m, d).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private suspend fun property(): PropertyEntity =
        repo.saveProperty(ws, null, "بيت", PropertyType.HOME, "", "").ok()

    /**
     * Defaults give a new water meter with a zero initial reading and no tiers. The fixed
     * positional arguments include a unit price of 1.0, so with no tiers the cost equals the
     * consumption.
     */
    private suspend fun saveMeter(
        propertyId: String,
        number: String = "",
        name: String = "عداد",
        type: MeterType? = MeterType.WATER,
        initial: Double? = 0.0,
        tiers: List<PricingTier> = emptyList(),
        existingId: String? = null,
        confirm: Boolean = false,
    ) = repo.saveMeter(ws, existingId, propertyId, type, number, name, null, "", initial, 1.0, tiers, false, null, confirm)

    private suspend fun read(meterId: String, value: Double, date: Long, confirm: Boolean = false) =
        repo.recordReading(ws, meterId, value, date, null, "", "المالك", confirm)

    /**
     * Reads the current row and upserts a copy through the DAO, bypassing any repository checks on
     * plan changes.
     */
    private suspend fun setPlan(plan: PlanType, credits: Int) =
        db.workspaceDao().upsert(repo.getWorkspace(ws).copy(planType = plan, readingCredits = credits))

    /**
     * A reading on meter "m" with zero previous value and consumption and cost as given; deleted
     * sets deletedAt to 1 so the helpers treat it as trashed.
     */
    private fun reading(id: String, date: Long, cons: Double, cost: Double, deleted: Boolean = false) =
        ReadingEntity(id, ws, "m", cons, 0.0, cons, cost, date = date, deletedAt = if (deleted) 1L else null)

    /**
     * ensureDefaultWorkspaces must create exactly the personal and the managed workspace, both on
     * FREE with 100 credits.
     */
    @Test fun defaultWorkspacesAreCreatedOnFreeWith100Credits() = runBlocking<Unit> {
        repo.ensureDefaultWorkspaces()
        val created = repo.observeWorkspaces().first().associate { it.id to Triple(it.isPersonal, it.planType, it.readingCredits) }
        assertEquals(
            mapOf("personal_local" to Triple(true, PlanType.FREE, 100), "workspace_default" to Triple(false, PlanType.FREE, 100)),
            created
        )
        setPlan(PlanType.PRO, 5)
        repo.ensureDefaultWorkspaces() // must not reset an existing workspace
        assertEquals(PlanType.PRO to 5, repo.getWorkspace(ws).let { it.planType to it.readingCredits })
        assertEquals("unknown ids fall back to the personal workspace", ws, repo.getWorkspace("nope").id)
    }

    @Test fun recordReadingRejectsLowerValueWarnsOnJumpAndSetsReminderDayFromFirstReading() = runBlocking<Unit> {
        val meter = saveMeter(property().id, initial = 100.0).ok()
        // Initial reading 100: a value of 90 is lower than the previous value and is refused.
        assertTrue(read(meter.id, 90.0, day(2024, 1, 31)) is SaveOutcome.Error)

        // 110 - 100 gives a consumption of 10, and at unit price 1.0 a cost of 10. A first reading
        // on day 31 yields a reminder day of 28.
        val first = read(meter.id, 110.0, day(2024, 1, 31)).ok()
        assertEquals(listOf(100.0, 10.0, 10.0), listOf(first.previousValue, first.consumption, first.cost))
        assertEquals(28, db.meterDao().getById(meter.id)!!.reminderDayOfMonth)

        // Consumption 120 - 110 = 10, so both readings so far average 10.
        read(meter.id, 120.0, day(2024, 2, 10)).ok()
        assertEquals("later readings keep the day", 28, db.meterDao().getById(meter.id)!!.reminderDayOfMonth)
        // average consumption 10: 16 is a jump (> 15), it needs confirmation and saves nothing until then
        assertTrue(read(meter.id, 136.0, day(2024, 2, 20)) is SaveOutcome.NeedsConfirmation)
        // The unconfirmed jump stored nothing: still the two readings from days 31 and 10.
        assertEquals(2, repo.observeReadingsByMeter(meter.id).first().size)
        val confirmed = read(meter.id, 136.0, day(2024, 2, 20), confirm = true).ok()
        assertEquals(120.0, confirmed.previousValue, 0.0)
        assertEquals(3, repo.observeReadingsByMeter(meter.id).first().size)
    }

    /**
     * Each plan in PlanType order starts with 10 credits and records a value 10 higher than the
     * last. Consumption stays at 10, so no reading is refused or flagged as a jump. Only FREE and
     * GO end at 9.
     */
    @Test fun creditsDecreaseOnFreeAndGoOnly() = runBlocking<Unit> {
        val meter = saveMeter(property().id).ok()
        PlanType.values().forEachIndexed { i, plan ->
            setPlan(plan, 10)
            read(meter.id, 10.0 * (i + 1), day(2024, 1, i + 1)).ok()
            val expected = if (plan == PlanType.FREE || plan == PlanType.GO) 9 else 10
            assertEquals(plan.name, expected, repo.getWorkspace(ws).readingCredits)
        }
    }

    /**
     * Seeds 100 readings one minute apart straight through the DAO, so no credits are spent. The
     * free plan's reading limit is then reached without going through recordReading.
     */
    @Test fun freePlanLocksTheHundredAndFirstReading() = runBlocking<Unit> {
        val meter = saveMeter(property().id).ok()
        repeat(100) { i ->
            db.readingDao().upsert(
                ReadingEntity("r$i", ws, meter.id, i + 1.0, i.toDouble(), 1.0, 1.0, date = day(2024, 1, 1) + i * 60_000L)
            )
        }
        val locked = read(meter.id, 101.0, day(2024, 2, 1))
        assertTrue("101st reading: $locked", locked is SaveOutcome.RequiresProLock)
        assertEquals(100, repo.observeReadingsByWorkspace(ws).first().size)
        // PLUS with zero credits still accepts the reading, so neither the count limit nor credits
        // apply to it.
        setPlan(PlanType.PLUS, 0)
        read(meter.id, 101.0, day(2024, 2, 1)).ok()
    }

    @Test fun saveMeterValidatesInputAndDuplicatesAndTheFreeMeterLimit() = runBlocking<Unit> {
        val propertyId = property().id
        // Five invalid cases: no type, a blank name, a negative or missing initial reading, and
        // four ascending tiers. Each must be refused, and none may save a meter.
        listOf(
            saveMeter(propertyId, type = null),
            saveMeter(propertyId, name = "  "),
            saveMeter(propertyId, initial = -1.0),
            saveMeter(propertyId, initial = null),
            saveMeter(propertyId, tiers = List(4) { PricingTier(100.0 * (it + 1), 0.1) }),
        ).forEachIndexed { i, outcome -> assertTrue("case $i: $outcome", outcome is SaveOutcome.Error) }
        assertEquals(0, repo.observeMeters(ws).first().size)

        val a = saveMeter(propertyId, number = "123").ok() // zero initial reading is accepted
        saveMeter(propertyId, number = "123", name = "معدّل", existingId = a.id).ok() // its own number is no duplicate
        // Spaces around the number still match "123", so the number is compared after trimming;
        // the match asks for confirmation and saves nothing.
        assertTrue(saveMeter(propertyId, number = " 123 ") is SaveOutcome.NeedsConfirmation)
        assertEquals(1, repo.observeMeters(ws).first().size)
        val b = saveMeter(propertyId, number = "123", confirm = true).ok()

        // Two meters is the free limit, so a third is locked, but editing an existing meter at the
        // limit still succeeds.
        assertTrue(saveMeter(propertyId, number = "9") is SaveOutcome.RequiresProLock)
        saveMeter(propertyId, number = "555", name = "ب", existingId = b.id).ok()
        val meters = repo.observeMeters(ws).first()
        assertEquals(setOf(a.id, b.id), meters.map { it.id }.toSet())
        assertEquals(setOf("معدّل", "ب"), meters.map { it.name }.toSet())
    }

    @Test fun savePropertyAndPaymentRules() = runBlocking<Unit> {
        assertTrue(repo.saveProperty(ws, null, " ", PropertyType.HOME, "", "") is SaveOutcome.Error)
        val p = property()
        // The free plan allows one property: a second new one is locked, while renaming the
        // existing one passes.
        assertTrue(repo.saveProperty(ws, null, "محل", PropertyType.SHOP, "", "") is SaveOutcome.RequiresProLock)
        repo.saveProperty(ws, p.id, "بيت جديد", PropertyType.HOME, "", "").ok()
        assertEquals(listOf("بيت جديد"), repo.observeProperties(ws).first().map { it.name })

        val m = saveMeter(p.id).ok()
        // Zero and negative payment amounts are both refused; 50 is stored as given.
        for (amount in listOf(0.0, -5.0)) {
            assertTrue(repo.savePayment(ws, null, m.id, null, amount, 0L, PaymentMethod.CASH, "", "x") is SaveOutcome.Error)
        }
        repo.savePayment(ws, null, m.id, null, 50.0, 0L, PaymentMethod.CASH, "", "x").ok()
        assertEquals(listOf(50.0), repo.observePaymentsByWorkspace(ws).first().map { it.amount })
    }

    /**
     * Runs soft delete, restore, soft delete and purge on one item, with lambdas for each kind's
     * flows and actions. After each step the state is checked as a pair: present in the active
     * list, present in the deleted list. single() on the deleted list requires the trashed item to
     * be its only entry.
     */
    private suspend fun <T> trashCycle(
        kind: String, id: String, idOf: (T) -> String,
        active: () -> Flow<List<T>>, deleted: () -> Flow<List<T>>,
        softDelete: suspend (T) -> Unit, restore: suspend (T) -> Unit, purge: suspend (T) -> Unit,
    ) {
        // Takes the first emission of each flow, so it reads a snapshot after the preceding
        // suspend call has completed.
        suspend fun state() = active().first().map(idOf).contains(id) to deleted().first().map(idOf).contains(id)
        val item = active().first().single { idOf(it) == id }
        softDelete(item)
        assertEquals("$kind soft-deleted", false to true, state())
        restore(deleted().first().single())
        assertEquals("$kind restored", true to false, state())
        softDelete(active().first().single { idOf(it) == id })
        purge(deleted().first().single())
        assertEquals("$kind purged", false to false, state())
    }

    @Test fun softDeleteRestoreAndPermanentDeleteForEachKind() = runBlocking<Unit> {
        val p = property()
        val m = saveMeter(p.id).ok()
        val r = read(m.id, 5.0, day(2024, 1, 1)).ok()
        val pay = repo.savePayment(ws, null, m.id, null, 5.0, 0L, PaymentMethod.CASH, "", "x").ok()
        val t = repo.saveTenant(ws, null, p.id, m.id, "سالم", "", "").ok()

        // Kinds run from readings, payments and tenants up to the meter and the property they
        // belong to. Each item is purged before the next kind is cycled.
        trashCycle<ReadingEntity>(
            "reading", r.id, { it.id }, { repo.observeReadingsByWorkspace(ws) }, { repo.observeDeletedReadings(ws) },
            repo::softDeleteReading, repo::restoreReading, repo::permanentDeleteReading
        )
        trashCycle<PaymentEntity>(
            "payment", pay.id, { it.id }, { repo.observePaymentsByWorkspace(ws) }, { repo.observeDeletedPayments(ws) },
            repo::softDeletePayment, repo::restorePayment, repo::permanentDeletePayment
        )
        trashCycle<TenantEntity>(
            "tenant", t.id, { it.id }, { repo.observeTenants(ws) }, { repo.observeDeletedTenants(ws) },
            repo::softDeleteTenant, repo::restoreTenant, repo::permanentDeleteTenant
        )
        trashCycle<MeterEntity>(
            "meter", m.id, { it.id }, { repo.observeMeters(ws) }, { repo.observeDeletedMeters(ws) },
            repo::softDeleteMeter, repo::restoreMeter, repo::permanentDeleteMeter
        )
        trashCycle<PropertyEntity>(
            "property", p.id, { it.id }, { repo.observeProperties(ws) }, { repo.observeDeletedProperties(ws) },
            repo::softDeleteProperty, repo::restoreProperty, repo::permanentDeleteProperty
        )
    }

    @Test fun importRestoresRowsButKeepsLocalPlanAndCredits() = runBlocking<Unit> {
        val p = property()
        val m = saveMeter(p.id).ok()
        val r = read(m.id, 5.0, day(2024, 1, 1)).ok()
        val t = repo.saveTenant(ws, null, p.id, m.id, "سالم", "", "").ok()
        // The backup is taken before any change, so it holds the meter, reading and tenant in
        // their active state.
        val json = repo.exportLocalBackupJson(ws)

        setPlan(PlanType.PRO, 7)
        repo.softDeleteMeter(m)
        repo.softDeleteReading(r)
        repo.permanentDeleteTenant(t)

        // Import must bring back soft-deleted and purged rows as active, yet leave the PRO plan
        // and 7 credits set after export untouched.
        assertEquals(SaveOutcome.Success(Unit), repo.importLocalBackupJson(json))
        val w = repo.getWorkspace(ws)
        assertEquals(PlanType.PRO to 7, w.planType to w.readingCredits)
        assertEquals(listOf(m.id), repo.observeMeters(ws).first().map { it.id })
        assertTrue(repo.observeDeletedMeters(ws).first().isEmpty())
        assertEquals(listOf(r.id), repo.observeReadingsByWorkspace(ws).first().map { it.id })
        assertEquals(listOf(t.id), repo.observeTenants(ws).first().map { it.id })

        // Both unparsable text and a JSON object without the expected content must be refused.
        for (bad in listOf("not json", "{}")) {
            assertTrue(bad, repo.importLocalBackupJson(bad) is SaveOutcome.Error)
        }
    }

    @Test fun consumptionCostAndBalance() {
        val c = ConsumptionCalculator
        val tiers = listOf(PricingTier(200.0, 0.3), PricingTier(100.0, 0.2)) // unsorted on purpose
        assertEquals(75.0, c.calculateCost(250.0, 0.5, tiers), 1e-9) // 100*0.2 + 100*0.3 + 50*0.5
        // 50 units fall inside the 100-unit tier: 50 * 0.2 = 10. With no tiers, 10 units at the
        // base price of 2.0 cost 20. A current value below the previous one gives 0, not -10.
        assertEquals(10.0, c.calculateCost(50.0, 0.5, tiers), 1e-9)
        assertEquals(20.0, c.calculateCost(10.0, 2.0, emptyList()), 1e-9)
        assertEquals(0.0, c.calculateConsumption(90.0, 100.0), 0.0)

        val readings = listOf(reading("a", 0, 1.0, 30.0), reading("b", 0, 1.0, 20.0), reading("c", 0, 1.0, 100.0, deleted = true))
        val payments = listOf(
            PaymentEntity("p1", ws, "m", amount = 40.0, date = 0L),
            PaymentEntity("p2", ws, "m", amount = 1000.0, date = 0L, deletedAt = 1L),
        )
        // Deleted rows are skipped on both sides: cost 30 + 20 = 50, paid 40, remaining 50 - 40 =
        // 10.
        val balance = c.calculateBalance(readings, payments)
        assertEquals(listOf(50.0, 40.0, 10.0), listOf(balance.totalCost, balance.totalPaid, balance.remaining))
    }

    @Test fun monthlySeriesAndMonthOverMonthComparison() {
        val utc = ZoneOffset.UTC
        fun at(y: Int, m: Int, d: Int) = LocalDate.of(y, m, d).atStartOfDay(utc).toInstant().toEpochMilli()
        val readings = listOf(
            reading("a", at(2024, 3, 2), 5.0, 1.0), reading("b", at(2024, 3, 20), 7.0, 1.0),
            reading("x", at(2024, 2, 21), 99.0, 9.0, deleted = true),
            reading("c", at(2023, 4, 1), 3.0, 1.0), reading("old", at(2023, 3, 31), 50.0, 1.0),
        )
        // The window is April 2023 to March 2024. Reading c (April 1, 2023) fills the first slot
        // with 3. Reading old (March 31, 2023) falls outside the window, and the deleted February
        // reading is ignored. March sums 5 + 7 = 12 over two readings.
        val series = ConsumptionCalculator.buildLast12MonthsSeries(readings, YearMonth.of(2024, 3), utc)
        assertEquals((11 downTo 0).map { YearMonth.of(2024, 3).minusMonths(it.toLong()) }, series.map { it.yearMonth })
        assertEquals(listOf(3.0) + List(10) { 0.0 } + 12.0, series.map { it.consumption })
        assertEquals(2, series.last().readingCount)
        assertEquals("أبريل" to "مارس", series.first().labelAr to series.last().labelAr)

        // February has no readings, so January and March are compared. Consumption (80 - 100) /
        // 100 gives -20%; cost (60 - 50) / 50 gives +20%.
        val cmp = ConsumptionCalculator.compareLastTwoActiveMonths(
            listOf(reading("j", at(2024, 1, 5), 100.0, 50.0), reading("m", at(2024, 3, 5), 80.0, 60.0)), utc
        )!!
        assertEquals(YearMonth.of(2024, 3) to YearMonth.of(2024, 1), cmp.currentMonth to cmp.previousMonth)
        assertEquals(-20.0, cmp.consumptionChangePercent!!, 1e-9)
        assertEquals(20.0, cmp.costChangePercent!!, 1e-9)
        // Only March has live readings here, since x is deleted, so there is no second month and
        // no comparison.
        assertNull(ConsumptionCalculator.compareLastTwoActiveMonths(readings.filter { it.id in setOf("a", "b", "x") }, utc))
    }

    @Test fun freePlanLimitsPerPlan() {
        fun w(plan: PlanType, credits: Int = 100) = WorkspaceEntity("w", "w", planType = plan, readingCredits = credits)
        val free = w(PlanType.FREE)
        // FREE allows adding while fewer than 1 property, 2 meters and 100 readings exist.
        assertEquals(listOf(true, false), listOf(0, 1).map { FreePlanLimits.canAddProperty(free, it) })
        assertEquals(listOf(true, false), listOf(1, 2).map { FreePlanLimits.canAddMeter(free, it) })
        assertEquals(listOf(true, false), listOf(99, 100).map { FreePlanLimits.canAddReading(free, it) })
        // On GO the reading check depends on credits, 1 passes and 0 fails, not on the reading
        // count, as 5,000 existing readings still pass.
        assertEquals(listOf(true, false), listOf(1, 0).map { FreePlanLimits.canAddReading(w(PlanType.GO, it), 0) })
        assertTrue(FreePlanLimits.canAddReading(w(PlanType.GO, 1), 5_000))
        for (plan in listOf(PlanType.GO, PlanType.PLUS, PlanType.PRO)) {
            assertTrue(plan.name, FreePlanLimits.canAddProperty(w(plan), 50) && FreePlanLimits.canAddMeter(w(plan), 50))
        }
        for (plan in listOf(PlanType.PLUS, PlanType.PRO)) assertTrue(FreePlanLimits.canAddReading(w(plan, 0), 5_000))
        // Of all plans only PRO reports the pro unlock.
        assertEquals(listOf(PlanType.PRO), PlanType.values().filter { FreePlanLimits.isProUnlocked(w(it)) })
    }

    @Test fun serverErrorCodesMapAfterTrimAndLowercase() {
        val generic = "تعذّر تنفيذ الإجراء — حاول لاحقاً"
        val codes = listOf(
            "invalid_activation_code", "code_already_used", "workspace_limit_reached",
            "scope_denied", "action_denied", "member_disabled",
        )
        // Each code is padded and upper-cased; it must map to the same message as its plain form.
        val messages = codes.map { ServerErrorMapper.toUserMessage(" ${it.uppercase()} ") }
        assertEquals(codes.map { ServerErrorMapper.toUserMessage(it) }, messages)
        // Adding the generic text grows the set by exactly one, so the six messages are distinct
        // and none of them is the generic one.
        assertEquals(codes.size, (messages + generic).toSet().size - 1)
        assertEquals("رمز التفعيل هذا مستعمل مسبقاً.", ServerErrorMapper.toUserMessage("Code_Already_Used"))
        for (code in listOf(null, "", "something_new")) assertEquals(generic, ServerErrorMapper.toUserMessage(code))
    }

    @Test fun convertersFallBackOnBadStoredValues() {
        val conv = IxdevanConverters()
        // Unknown stored names fall back to a default: VILLA gives HOME, GAS gives WATER, blank
        // gives CASH, ADMIN gives READER. Plan names are case-sensitive, so "pro" gives FREE.
        assertEquals(PropertyType.SHOP to PropertyType.HOME, conv.toPropertyType("SHOP") to conv.toPropertyType("VILLA"))
        assertEquals(MeterType.ELECTRICITY to MeterType.WATER, conv.toMeterType("ELECTRICITY") to conv.toMeterType("GAS"))
        assertEquals(PaymentMethod.TRANSFER to PaymentMethod.CASH, conv.toPaymentMethod("TRANSFER") to conv.toPaymentMethod(""))
        assertEquals(PlanType.PRO to PlanType.FREE, conv.toPlanType("PRO") to conv.toPlanType("pro"))
        assertEquals(MemberRole.OWNER to MemberRole.READER, conv.toMemberRole("OWNER") to conv.toMemberRole("ADMIN"))

        val tiers = listOf(PricingTier(100.0, 0.2), PricingTier(200.0, 0.3))
        assertEquals(tiers, conv.toPricingTiers(conv.fromPricingTiers(tiers)))
        // Unknown JSON fields are ignored and whole numbers are read as doubles.
        assertEquals(listOf(PricingTier(5.0, 1.0)), conv.toPricingTiers("""[{"upToUnits":5,"unitPrice":1,"extra":true}]"""))
        // Blank, whitespace, non-JSON and truncated JSON all give an empty tier list instead of
        // throwing.
        for (raw in listOf("", "   ", "not json", """[{"upToUnits":"""")) {
            assertEquals(raw, emptyList<PricingTier>(), conv.toPricingTiers(raw))
        }
    }
}
