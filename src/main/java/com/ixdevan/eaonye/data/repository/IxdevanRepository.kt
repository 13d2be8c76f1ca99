/*
 * Acts as the single entry point between the app's screens and the local Room database. Each save
 * method checks its input and enforces the workspace's plan limits through FreePlanLimits, then
 * writes through the matching DAO. It reports the result as a SaveOutcome: an error, a plan lock,
 * a request for the caller to confirm and call again, or success. Readings get consumption and
 * cost from ConsumptionCalculator and use up the workspace's readingCredits under the FREE and GO
 * plans. Meter saves, soft deletes and restores keep ReminderScheduler in step with the stored
 * meter. Every workspace lookup goes through getWorkspace, which first creates the two default
 * workspaces, so any read or write may insert those rows. The server is reached only to redeem an
 * activation code and to push a JSON snapshot built by the local export.
 */
package com.ixdevan.eaonye.data.repository

import android.content.Context
import com.ixdevan.eaonye.data.local.IxdevanDatabase
import com.ixdevan.eaonye.data.local.MemberEntity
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
import com.ixdevan.eaonye.data.prefs.AppPreferences
import com.ixdevan.eaonye.data.remote.AccountStatusResponse
import com.ixdevan.eaonye.data.remote.ServerContractApi
import com.ixdevan.eaonye.data.remote.ServerResult
import com.ixdevan.eaonye.domain.IxdevanBackupPayload
import com.ixdevan.eaonye.domain.BackupSerializer
import com.ixdevan.eaonye.domain.ConsumptionCalculator
import com.ixdevan.eaonye.domain.FreePlanLimits
import com.ixdevan.eaonye.domain.ReadingValidationResult
import com.ixdevan.eaonye.reminders.ReminderScheduler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import java.util.UUID

/**
 * المستودع المركزي.
 *
 * مصدر البيانات هو قاعدة Room المحلية على الجهاز، ويُستخدم السيرفر فقط
 * للتفعيل عبر [redeemActivationCode] والمزامنة عبر [syncWorkspace].
 */
class IxdevanRepository(
    private val context: Context,
    private val db: IxdevanDatabase,
    val prefs: AppPreferences
) {
    /**
     * The lambda takes the first value of the base-URL preference flow each time it runs, so the
     * server address is read on demand rather than fixed when the repository is built.
     */
    private val serverApi = ServerContractApi { prefs.serverBaseUrl.first() }

    /** يضمن وجود مساحة العمل الشخصية الافتراضية ومساحة العقار الرئيسية. */
    suspend fun ensureDefaultWorkspaces() {
        // Inserts only when the row is missing, so an existing personal workspace keeps its plan
        // and credits even though getWorkspace calls this on every lookup.
        if (db.workspaceDao().getById("personal_local") == null) {
            db.workspaceDao().upsert(
                WorkspaceEntity(
                    id = "personal_local",
                    name = "حسابي الشخصي",
                    isPersonal = true,
                    planType = PlanType.FREE,
                    readingCredits = 100
                )
            )
        }
        // The shared property workspace is created the same way and also starts on the FREE plan
        // with 100 reading credits.
        if (db.workspaceDao().getById("workspace_default") == null) {
            db.workspaceDao().upsert(
                WorkspaceEntity(
                    id = "workspace_default",
                    name = "مساحة العقار الرئيسية",
                    isPersonal = false,
                    planType = PlanType.FREE,
                    readingCredits = 100
                )
            )
        }
    }

    /**
     * Each observe function passes a DAO stream through unchanged; which rows count as active or
     * deleted is decided by the DAO queries.
     */
    fun observeWorkspaces(): Flow<List<WorkspaceEntity>> = db.workspaceDao().observeAll()
    fun observeProperties(workspaceId: String) = db.propertyDao().observeActive(workspaceId)
    fun observeDeletedProperties(workspaceId: String) = db.propertyDao().observeDeleted(workspaceId)
    fun observeMeters(workspaceId: String) = db.meterDao().observeActiveByWorkspace(workspaceId)
    fun observeDeletedMeters(workspaceId: String) = db.meterDao().observeDeleted(workspaceId)
    fun observeReadingsByWorkspace(workspaceId: String) = db.readingDao().observeByWorkspace(workspaceId)
    fun observeReadingsByMeter(meterId: String) = db.readingDao().observeByMeter(meterId)
    fun observeDeletedReadings(workspaceId: String) = db.readingDao().observeDeleted(workspaceId)
    fun observePaymentsByWorkspace(workspaceId: String) = db.paymentDao().observeByWorkspace(workspaceId)
    fun observePaymentsByMeter(meterId: String) = db.paymentDao().observeByMeter(meterId)
    fun observeDeletedPayments(workspaceId: String) = db.paymentDao().observeDeleted(workspaceId)
    fun observeTenants(workspaceId: String) = db.tenantDao().observeActive(workspaceId)
    fun observeDeletedTenants(workspaceId: String) = db.tenantDao().observeDeleted(workspaceId)
    fun observeMembers(workspaceId: String) = db.memberDao().observeByWorkspace(workspaceId)

    /**
     * An unknown id falls back to personal_local, and the !! relies on ensureDefaultWorkspaces
     * having just inserted that row. Callers such as recordReading then act on the personal
     * workspace: for an id of "abc", the personal workspace's credits are checked and decremented.
     */
    suspend fun getWorkspace(workspaceId: String): WorkspaceEntity {
        ensureDefaultWorkspaces()
        return db.workspaceDao().getById(workspaceId)
            ?: db.workspaceDao().getById("personal_local")!!
    }

    // ============================================================
    // العقارات
    // ============================================================

    suspend fun saveProperty(
        workspaceId: String,
        existingId: String?,
        name: String,
        type: PropertyType,
        address: String,
        notes: String
    ): SaveOutcome<PropertyEntity> {
        // The name check runs before any database access, so a blank name never triggers the
        // default-workspace inserts.
        if (name.isBlank()) {
            return SaveOutcome.Error("يرجى إدخال اسم العقار")
        }
        val workspace = getWorkspace(workspaceId)

        // The plan limit is checked only when creating a property; editing an existing one
        // succeeds whatever the active count is.
        if (existingId == null) {
            val activeCount = db.propertyDao().countActive(workspaceId)
            if (!FreePlanLimits.canAddProperty(workspace, activeCount)) {
                return SaveOutcome.RequiresProLock(
                    "الباقة المجانية تسمح بعقار واحد فقط. لتوسيع العقارات تحتاج تفعيل مساحة العمل."
                )
            }
        }

        // Reusing existingId makes the upsert replace the stored row, while a fresh UUID creates a
        // new one.
        val id = existingId ?: UUID.randomUUID().toString()
        val entity = PropertyEntity(
            id = id,
            workspaceId = workspaceId,
            name = name.trim(),
            type = type,
            address = address.trim(),
            notes = notes.trim()
        )
        db.propertyDao().upsert(entity)
        return SaveOutcome.Success(entity)
    }

    // ============================================================
    // العدادات
    // ============================================================

    suspend fun saveMeter(
        workspaceId: String,
        existingId: String?,
        propertyId: String,
        type: MeterType?,
        meterNumber: String,
        name: String,
        photoPath: String?,
        location: String,
        initialReading: Double?,
        unitPrice: Double,
        tiers: List<PricingTier>,
        reminderEnabled: Boolean,
        reminderDayOfMonth: Int?,
        confirmDuplicateNumber: Boolean
    ): SaveOutcome<MeterEntity> {
        // The checks run in a fixed order (type, name, initial reading, tier count), and the first
        // failure is the only message returned.
        if (type == null) {
            return SaveOutcome.Error("يرجى اختيار نوع العداد (ماء أو كهرباء)")
        }
        if (name.isBlank()) {
            return SaveOutcome.Error("يرجى إدخال اسم العداد")
        }
        // Zero is accepted as a starting value; null or any negative number is rejected.
        if (initialReading == null || initialReading < 0) {
            return SaveOutcome.Error("يرجى إدخال قراءة أولية صحيحة (0 أو أكبر)")
        }
        if (tiers.size > ConsumptionCalculator.MAX_TIERS) {
            return SaveOutcome.Error("الحد الأقصى للشرائح في هذا الإصدار هو 3 شرائح")
        }
        val workspace = getWorkspace(workspaceId)

        if (existingId == null) {
            // As with properties, the meter limit applies only to new meters.
            val activeCount = db.meterDao().countActive(workspaceId)
            if (!FreePlanLimits.canAddMeter(workspace, activeCount)) {
                return SaveOutcome.RequiresProLock(
                    "الباقة المجانية تسمح بعدادين فقط. لإضافة عدادات أكثر تحتاج تفعيل مساحة العمل."
                )
            }
        }

        // The id is chosen before the duplicate lookup so the same value serves as excludeId and
        // as the saved id. When editing, the meter never matches itself; a new meter's random id
        // matches no row.
        val meterIdForDuplicateCheck = existingId ?: UUID.randomUUID().toString()
        // The duplicate check is skipped for a blank number or when the caller has already
        // confirmed. Otherwise a match returns NeedsConfirmation, and the caller repeats the call
        // with confirmDuplicateNumber set to true.
        if (!confirmDuplicateNumber && meterNumber.isNotBlank()) {
            val duplicates = db.meterDao().findDuplicateNumber(
                propertyId = propertyId,
                meterNumber = meterNumber.trim(),
                excludeId = meterIdForDuplicateCheck
            )
            if (duplicates.isNotEmpty()) {
                return SaveOutcome.NeedsConfirmation(
                    "يوجد عداد بهذا الرقم في هذا العقار — تأكيد؟"
                )
            }
        }

        // The stored meter is loaded only to keep its original createdAt on edit; new meters take
        // the current time.
        val existing = existingId?.let { db.meterDao().getById(it) }
        // A negative unit price is clamped to 0.0, for example -5.0 becomes 0.0.
        val entity = MeterEntity(
            id = meterIdForDuplicateCheck,
            workspaceId = workspaceId,
            propertyId = propertyId,
            type = type,
            meterNumber = meterNumber.trim(),
            name = name.trim(),
            photoPath = photoPath,
            location = location.trim(),
            unitPrice = unitPrice.coerceAtLeast(0.0),
            tiers = tiers.take(ConsumptionCalculator.MAX_TIERS),
            initialReading = initialReading,
            reminderEnabled = reminderEnabled,
            reminderDayOfMonth = reminderDayOfMonth,
            createdAt = existing?.createdAt ?: System.currentTimeMillis()
        )
        // The reminder is synced from the entity just saved, so a changed reminder day or enabled
        // flag takes effect immediately.
        db.meterDao().upsert(entity)
        ReminderScheduler.syncMeterReminder(context, entity)
        return SaveOutcome.Success(entity)
    }

    // ============================================================
    // القراءات
    // ============================================================

    /**
     * يسجل قراءة جديدة مع تحقق كامل واحتساب الاستهلاك/التكلفة وإنقاص
     * رصيد القراءات المحلي (خطتا FREE وGO فقط).
     */
    suspend fun recordReading(
        workspaceId: String,
        meterId: String,
        newValue: Double,
        dateMillis: Long,
        photoPath: String?,
        notes: String,
        createdBy: String,
        confirmJump: Boolean
    ): SaveOutcome<ReadingEntity> {
        // Credits are checked against the count of all readings in the workspace before the meter
        // is even looked up, so a locked workspace gets the plan message even for a missing meter.
        val workspace = getWorkspace(workspaceId)
        val userReadingsUsed = db.readingDao().countAllByWorkspace(workspaceId)
        if (!FreePlanLimits.canAddReading(workspace, userReadingsUsed)) {
            return SaveOutcome.RequiresProLock(
                "تم استنفاد رصيد القراءات المتاح لمساحة العمل. يمكنك العرض والحذف، ولإضافة قراءات جديدة يرجى تفعيل مساحة العمل."
            )
        }

        val meter = db.meterDao().getById(meterId)
            ?: return SaveOutcome.Error("تعذّر العثور على العداد")

        // The list is passed to the validator as newest first, so firstOrNull is the latest
        // reading. With no readings, the meter's initial reading becomes the baseline: initial
        // 1000, new value 1050, and the previous value is 1000.
        val existingReadingsDesc = db.readingDao().getByMeterSync(meterId)
        val lastReading = existingReadingsDesc.firstOrNull()
        val previousValue = lastReading?.value ?: meter.initialReading

        // Rejected stops with an error. JumpWarning stops with a confirmation request unless
        // confirmJump is true, in which case it falls through to saving like Valid.
        when (
            val validation = ConsumptionCalculator.validateNewReading(
                newValue = newValue,
                previousValue = previousValue,
                recentReadingsNewestFirst = existingReadingsDesc
            )
        ) {
            is ReadingValidationResult.Rejected -> return SaveOutcome.Error(validation.message)
            is ReadingValidationResult.JumpWarning ->
                if (!confirmJump) return SaveOutcome.NeedsConfirmation(validation.message)
            ReadingValidationResult.Valid -> Unit
        }

        // Cost uses the meter's current price and tiers, and the results are stored on the
        // reading, so later price changes do not alter saved readings.
        val consumption = ConsumptionCalculator.calculateConsumption(newValue, previousValue)
        val cost = ConsumptionCalculator.calculateCost(consumption, meter.unitPrice, meter.tiers)

        val reading = ReadingEntity(
            id = UUID.randomUUID().toString(),
            workspaceId = workspaceId,
            meterId = meterId,
            value = newValue,
            previousValue = previousValue,
            consumption = consumption,
            cost = cost,
            photoPath = photoPath,
            date = dateMillis,
            notes = notes.trim(),
            createdBy = createdBy
        )
        db.readingDao().upsert(reading)

        // أول قراءة تحدد "يوم التذكير الشهري" إن لم يُحدد مسبقاً.
        if (existingReadingsDesc.isEmpty() && meter.reminderDayOfMonth == null) {
            // Only the first reading of a meter with no reminder day sets it. The day comes from
            // the reading date in the device's time zone and is clamped to 28 so it exists in
            // every month: a reading on the 31st gives day 28.
            val autoDay = Instant.ofEpochMilli(dateMillis)
                .atZone(ZoneId.systemDefault())
                .dayOfMonth
                .coerceIn(1, 28)
            // The day is stored even when reminders are off, but the scheduler is only called when
            // they are enabled.
            val updatedMeter = meter.copy(reminderDayOfMonth = autoDay)
            db.meterDao().update(updatedMeter)
            if (updatedMeter.reminderEnabled) {
                ReminderScheduler.syncMeterReminder(context, updatedMeter)
            }
        }

        // خصم رصيد القراءات المحلي (FREE / GO فقط) — لا يعتمد على السيرفر.
        if (workspace.planType == PlanType.FREE || workspace.planType == PlanType.GO) {
            db.workspaceDao().upsert(
                workspace.copy(
                    readingCredits = (workspace.readingCredits - 1)
                        .coerceAtLeast(0)
                )
            )
        }
        return SaveOutcome.Success(reading)
    }

    /**
     * تعديل قراءة واحدة مع إعادة حساب الاستهلاك/التكلفة، دون تغيير
     * previousValue ودون إعادة حساب القراءات اللاحقة.
     */
    suspend fun updateSingleReading(
        readingId: String,
        newValue: Double,
        newDateMillis: Long,
        newNotes: String
    ): SaveOutcome<ReadingEntity> {
        // The edit keeps previousValue, so only this reading's consumption and cost change and
        // later readings keep their stored values.
        val current = db.readingDao().getById(readingId)
            ?: return SaveOutcome.Error("تعذّر العثور على القراءة")

        // The only range check is against the stored previous value. There is no jump warning, no
        // check against later readings and no credit check.
        if (newValue < current.previousValue) {
            return SaveOutcome.Error("القراءة الجديدة أقل من السابقة — راجع الرقم")
        }
        val meter = db.meterDao().getById(current.meterId)
            ?: return SaveOutcome.Error("تعذّر العثور على العداد")

        // The cost is recalculated with the meter's current pricing, so editing an old reading can
        // change its cost even if its value is unchanged.
        val consumption = ConsumptionCalculator.calculateConsumption(newValue, current.previousValue)
        val cost = ConsumptionCalculator.calculateCost(consumption, meter.unitPrice, meter.tiers)
        val updated = current.copy(
            value = newValue,
            consumption = consumption,
            cost = cost,
            date = newDateMillis,
            notes = newNotes.trim()
        )
        db.readingDao().update(updated)
        return SaveOutcome.Success(updated)
    }

    // ============================================================
    // المدفوعات
    // ============================================================

    suspend fun savePayment(
        workspaceId: String,
        existingId: String?,
        meterId: String,
        tenantId: String?,
        amount: Double,
        dateMillis: Long,
        method: PaymentMethod,
        notes: String,
        createdBy: String
    ): SaveOutcome<PaymentEntity> {
        // Zero and negative amounts are rejected; the meter and tenant ids are stored without any
        // lookup.
        if (amount <= 0) {
            return SaveOutcome.Error("يرجى إدخال مبلغ صحيح أكبر من الصفر")
        }
        val id = existingId ?: UUID.randomUUID().toString()
        val entity = PaymentEntity(
            id = id,
            workspaceId = workspaceId,
            meterId = meterId,
            tenantId = tenantId,
            amount = amount,
            date = dateMillis,
            method = method,
            notes = notes.trim(),
            createdBy = createdBy
        )
        db.paymentDao().upsert(entity)
        return SaveOutcome.Success(entity)
    }

    // ============================================================
    // المستأجرون
    // ============================================================

    suspend fun saveTenant(
        workspaceId: String,
        existingId: String?,
        propertyId: String,
        meterId: String?,
        name: String,
        phone: String,
        notes: String
    ): SaveOutcome<TenantEntity> {
        if (name.isBlank()) {
            return SaveOutcome.Error("يرجى إدخال اسم المستأجر")
        }
        // Tenants are not limited by plan; an existing id replaces the stored row.
        val id = existingId ?: UUID.randomUUID().toString()
        val entity = TenantEntity(
            id = id,
            workspaceId = workspaceId,
            propertyId = propertyId,
            meterId = meterId,
            name = name.trim(),
            phone = phone.trim(),
            notes = notes.trim()
        )
        db.tenantDao().upsert(entity)
        return SaveOutcome.Success(entity)
    }

    // ============================================================
    // الحذف الناعم + الاستعادة + الحذف النهائي
    // ============================================================

    suspend fun softDeleteProperty(property: PropertyEntity) {
        // Property, reading and tenant soft deletes set only deletedAt. Meters and payments also
        // set isDeleted and updatedAt.
        db.propertyDao().update(property.copy(deletedAt = System.currentTimeMillis()))
    }

    suspend fun softDeleteMeter(meter: MeterEntity) {
        val now = System.currentTimeMillis()
        db.meterDao().update(meter.copy(deletedAt = now, isDeleted = true, updatedAt = now))
        // The reminder is cancelled after the meter row is marked deleted.
        ReminderScheduler.cancel(context, meter.id)
    }

    suspend fun softDeleteReading(reading: ReadingEntity) {
        db.readingDao().update(reading.copy(deletedAt = System.currentTimeMillis()))
    }

    suspend fun softDeletePayment(payment: PaymentEntity) {
        val now = System.currentTimeMillis()
        db.paymentDao().update(payment.copy(deletedAt = now, isDeleted = true, updatedAt = now))
    }

    suspend fun softDeleteTenant(tenant: TenantEntity) {
        db.tenantDao().update(tenant.copy(deletedAt = System.currentTimeMillis()))
    }

    suspend fun restoreProperty(property: PropertyEntity) {
        db.propertyDao().update(property.copy(deletedAt = null))
    }

    suspend fun restoreMeter(meter: MeterEntity) {
        // Restoring clears both deletion markers and then re-syncs the reminder from the restored
        // meter.
        val restored = meter.copy(deletedAt = null, isDeleted = false, updatedAt = System.currentTimeMillis())
        db.meterDao().update(restored)
        ReminderScheduler.syncMeterReminder(context, restored)
    }

    suspend fun restoreReading(reading: ReadingEntity) {
        db.readingDao().update(reading.copy(deletedAt = null))
    }

    suspend fun restorePayment(payment: PaymentEntity) {
        // The payment restore mirrors the payment soft delete by clearing both markers and
        // refreshing updatedAt.
        db.paymentDao().update(payment.copy(deletedAt = null, isDeleted = false, updatedAt = System.currentTimeMillis()))
    }

    suspend fun restoreTenant(tenant: TenantEntity) {
        db.tenantDao().update(tenant.copy(deletedAt = null))
    }

    /**
     * The permanent deletes remove the row through the DAO. Unlike softDeleteMeter,
     * permanentDeleteMeter does not touch the meter's reminder.
     */
    suspend fun permanentDeleteProperty(property: PropertyEntity) {
        db.propertyDao().permanentDelete(property)
    }

    suspend fun permanentDeleteMeter(meter: MeterEntity) {
        db.meterDao().permanentDelete(meter)
    }

    suspend fun permanentDeleteReading(reading: ReadingEntity) {
        db.readingDao().permanentDelete(reading)
    }

    suspend fun permanentDeletePayment(payment: PaymentEntity) {
        db.paymentDao().permanentDelete(payment)
    }

    suspend fun permanentDeleteTenant(tenant: TenantEntity) {
        db.tenantDao().permanentDelete(tenant)
    }

    // ============================================================
    // مستخدمو مساحة العمل
    // ============================================================

    suspend fun upsertMember(member: MemberEntity) {
        // Members have no soft delete; deleteMember removes the row directly.
        db.memberDao().upsert(member)
    }

    suspend fun deleteMember(member: MemberEntity) {
        db.memberDao().delete(member)
    }

    // ============================================================
    // النسخ الاحتياطي الاختياري (JSON محلي)
    // ============================================================

    /** يُصدّر لقطة كاملة لبيانات مساحة العمل غير المحذوفة كنص JSON. */
    suspend fun exportLocalBackupJson(workspaceId: String): String {
        // Uses the active-row DAO queries for each entity and all members, so soft-deleted rows
        // are left out of the snapshot. The workspace goes through getWorkspace, so an unknown id
        // exports the personal workspace record.
        val payload = IxdevanBackupPayload(
            workspace = getWorkspace(workspaceId),
            properties = db.propertyDao().getActiveSync(workspaceId),
            meters = db.meterDao().getActiveSync(workspaceId),
            readings = db.readingDao().getActiveSync(workspaceId),
            payments = db.paymentDao().getActiveSync(workspaceId),
            tenants = db.tenantDao().getActiveSync(workspaceId),
            members = db.memberDao().getByWorkspaceSync(workspaceId)
        )
        return BackupSerializer.encode(payload)
    }

    suspend fun importLocalBackupJson(rawJson: String): SaveOutcome<Unit> {
        // Any exception from decoding or from a DAO write is turned into the same file error
        // message.
        return runCatching {
            val payload = BackupSerializer.decode(rawJson)
            // الخطة والرصيد وانتهاء الاشتراك تبقى كما هي محلياً؛ يحددها التفعيل عبر السيرفر فقط.
            val localWorkspace = getWorkspace(payload.workspace.id)
            db.workspaceDao().upsert(
                payload.workspace.copy(
                    planType = localWorkspace.planType,
                    readingCredits = localWorkspace.readingCredits,
                    proExpiresAt = localWorkspace.proExpiresAt
                )
            )
            // Rows are upserted by id, so importing the same file twice overwrites rather than
            // duplicates. Properties and meters are written before the readings, payments and
            // tenants that refer to them.
            payload.properties.forEach { db.propertyDao().upsert(it) }
            payload.meters.forEach { db.meterDao().upsert(it) }
            payload.readings.forEach { db.readingDao().upsert(it) }
            payload.payments.forEach { db.paymentDao().upsert(it) }
            payload.tenants.forEach { db.tenantDao().upsert(it) }
            payload.members.forEach { db.memberDao().upsert(it) }
            SaveOutcome.Success(Unit)
        }.getOrElse {
            SaveOutcome.Error("تعذّر قراءة ملف النسخة الاحتياطية — تأكد من سلامة الملف")
        }
    }

    // ============================================================
    // التفعيل + مزامنة السيرفر
    // ============================================================

    /**
     * يرسل رمز التفعيل إلى السيرفر، وعند النجاح تُحدَّث خطة مساحة العمل
     * ورصيدها محلياً من الرد؛ لا يُعدَّل شيء محلياً عند الفشل.
     */
    suspend fun redeemActivationCode(
        workspaceId: String,
        code: String
    ): ServerResult<AccountStatusResponse> {
        // A blank code returns a Failure with a fixed error code and makes no network call.
        if (code.isBlank()) {
            return ServerResult.Failure("invalid_activation_code", "يرجى إدخال رمز التفعيل")
        }
        return when (val response = serverApi.redeemCode(workspaceId, code)) {
            is ServerResult.Success -> {
                val workspace = getWorkspace(workspaceId)
                // The server's plan name is uppercased with the root locale before matching, so
                // "go" becomes GO. An unrecognised name keeps the local plan, while credits and
                // expiry are taken from the response as they are.
                val serverPlan = runCatching {
                    PlanType.valueOf(response.data.planType.uppercase(Locale.ROOT))
                }.getOrDefault(workspace.planType)
                // القيم المعادة من السيرفر تحكم حالة مساحة العمل المحلية.
                db.workspaceDao().upsert(
                    workspace.copy(
                        planType = serverPlan,
                        readingCredits = response.data.readingCredits,
                        proExpiresAt = response.data.proExpiresAt
                    )
                )
                // The server response is returned unchanged after the local write; any non-success
                // result returns directly without touching the database.
                response
            }
            else -> response
        }
    }

    /**
     * يرفع لقطة كاملة حالية لمساحة العمل إلى السيرفر عبر
     * [ServerContractApi.syncPush] — لا تُمسح أي بيانات محلية.
     */
    suspend fun syncWorkspace(workspaceId: String): ServerResult<String> {
        // The pushed payload is the same JSON as the local export, so it carries only the rows the
        // export includes.
        val payload = exportLocalBackupJson(workspaceId)
        return serverApi.syncPush(workspaceId, payload)
    }
}
