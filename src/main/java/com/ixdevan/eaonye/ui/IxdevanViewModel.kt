/*
 * Turns stored preferences and repository queries into lifecycle-scoped state streams for one
 * active workspace, and forwards user edits to the repository. The active workspace id comes from
 * preferences, and each per-workspace list is derived from it through flatMapLatest, so changing
 * the id cancels the old query and starts one for the new workspace. Save and sync wrappers read
 * the id's current value at call time and pass it as the first argument. Share helpers build an
 * ACTION_SEND intent, either from a stored URI or from text built off the current list snapshots,
 * and launch it through a chooser from the application context.
 */
package com.ixdevan.eaonye.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ixdevan.eaonye.data.local.IxdevanDatabase
import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.data.local.PaymentMethod
import com.ixdevan.eaonye.data.local.PricingTier
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.PropertyType
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.TenantEntity
import com.ixdevan.eaonye.data.local.WorkspaceEntity
import com.ixdevan.eaonye.data.prefs.AppPreferences
import com.ixdevan.eaonye.data.remote.ServerResult
import com.ixdevan.eaonye.data.repository.IxdevanRepository
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.domain.ConsumptionCalculator
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.ui.theme.ThemeMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds observable streams for the active workspace and exposes
 * repository operations.
 */
class IxdevanViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The repository built below gets this same database instance and preferences object, so reads
     * made here and writes made through repo use the same stores.
     */
    private val db = IxdevanDatabase.getInstance(application)
    private val prefs = AppPreferences(application)
    val repo = IxdevanRepository(application, db, prefs)

    /**
     * WhileSubscribed(5000) keeps the upstream collection alive for five seconds after the last
     * collector leaves, so a quick configuration change does not restart it; until preferences
     * emit, the value is SYSTEM.
     */
    val themeMode: StateFlow<ThemeMode> = prefs.themeMode.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), ThemeMode.SYSTEM
    )

    /**
     * Starts as "personal_local" until preferences emit; selectPersonalMode writes the same id, so
     * a caller reading value before the first emission targets the personal workspace.
     */
    val activeWorkspaceId: StateFlow<String> = prefs.activeWorkspaceId.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), "personal_local"
    )

    val workspaces: StateFlow<List<WorkspaceEntity>> =
        repo.observeWorkspaces().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * flatMapLatest drops the previous workspace's query whenever the id changes, so the list
     * never mixes rows from two workspaces; it holds an empty list until the first result arrives.
     * Each list below uses the same pattern.
     */
    val properties: StateFlow<List<PropertyEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeProperties(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val meters: StateFlow<List<MeterEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeMeters(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val readings: StateFlow<List<ReadingEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeReadingsByWorkspace(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val payments: StateFlow<List<PaymentEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observePaymentsByWorkspace(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val tenants: StateFlow<List<TenantEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeTenants(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val members: StateFlow<List<MemberEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeMembers(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * These streams follow the same switching as the live lists but read the repository's
     * deleted-row queries.
     */
    val deletedProperties: StateFlow<List<PropertyEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeDeletedProperties(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val deletedMeters: StateFlow<List<MeterEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeDeletedMeters(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val deletedReadings: StateFlow<List<ReadingEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeDeletedReadings(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val deletedPayments: StateFlow<List<PaymentEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeDeletedPayments(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val deletedTenants: StateFlow<List<TenantEntity>> = activeWorkspaceId
        .flatMapLatest { repo.observeDeletedTenants(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // App-wide banner message; null when no banner is shown.
    private val _globalBannerMessage = MutableStateFlow<String?>(null)
    /**
     * Exposed read-only, so only clearBanner and showBanner change it; setting the same text twice
     * emits once, because StateFlow skips equal values.
     */
    val globalBannerMessage: StateFlow<String?> = _globalBannerMessage

    fun clearBanner() { _globalBannerMessage.value = null }
    fun showBanner(msg: String) { _globalBannerMessage.value = msg }

    init {
        // Runs once when the ViewModel is created and is not awaited, so the workspace streams can
        // emit before it finishes.
        viewModelScope.launch { repo.ensureDefaultWorkspaces() }
    }

    /**
     * Each setter only writes preferences; the UI changes when the matching flow above emits the
     * new value.
     */
    fun setThemeMode(mode: ThemeMode) { viewModelScope.launch { prefs.setThemeMode(mode) } }
    /**
     * These are the only two workspace ids this class selects; writing one makes every
     * per-workspace stream switch to it.
     */
    fun selectPersonalMode() { viewModelScope.launch { prefs.setActiveWorkspaceId("personal_local") } }
    fun selectManagedWorkspace() { viewModelScope.launch { prefs.setActiveWorkspaceId("workspace_default") } }

    // ---- Convenience wrappers exposing repository operations ----
    suspend fun saveProperty(existingId: String?, name: String, type: PropertyType, address: String, notes: String): SaveOutcome<PropertyEntity> =
        repo.saveProperty(activeWorkspaceId.value, existingId, name, type, address, notes)

    /**
     * Arguments are forwarded in order with the active workspace id put first;
     * confirmDuplicateNumber is passed to the repository unchanged.
     */
    suspend fun saveMeter(
        existingId: String?, propertyId: String, type: MeterType?, meterNumber: String, name: String, photoPath: String?, location: String,
        initialReading: Double?, unitPrice: Double, tiers: List<PricingTier>,
        reminderEnabled: Boolean, reminderDayOfMonth: Int?,
        confirmDuplicateNumber: Boolean
    ): SaveOutcome<MeterEntity> = repo.saveMeter(activeWorkspaceId.value, existingId, propertyId, type, meterNumber, name, photoPath, location, initialReading,
        unitPrice, tiers, reminderEnabled, reminderDayOfMonth, confirmDuplicateNumber)

    /**
     * The recorded-by label is a fixed string here rather than a parameter; confirmJump is
     * forwarded as given.
     */
    suspend fun recordReading(
        meterId: String, newValue: Double, dateMillis: Long, photoPath: String?, notes: String,
        confirmJump: Boolean
    ): SaveOutcome<ReadingEntity> = repo.recordReading(activeWorkspaceId.value, meterId, newValue, dateMillis, photoPath, notes,
        "المالك", confirmJump)

    /**
     * The same fixed label used by recordReading is passed for every payment saved here.
     */
    suspend fun savePayment(existingId: String?, meterId: String, tenantId: String?,
                            amount: Double, dateMillis: Long, method: PaymentMethod, notes: String): SaveOutcome<PaymentEntity> =
        repo.savePayment(activeWorkspaceId.value, existingId, meterId, tenantId, amount, dateMillis, method, notes, "المالك")

    suspend fun saveTenant(existingId: String?, propertyId: String, meterId: String?,
                           name: String, phone: String, notes: String): SaveOutcome<TenantEntity> =
        repo.saveTenant(activeWorkspaceId.value, existingId, propertyId, meterId, name, phone, notes)

    /**
     * Both use the workspace id current at call time, so switching workspace while one runs does
     * not change its target.
     */
    suspend fun redeemCode(code: String): ServerResult<*> = repo.redeemActivationCode(activeWorkspaceId.value, code)
    suspend fun syncNow(): ServerResult<String> = repo.syncWorkspace(activeWorkspaceId.value)

    /** Moves the reading to the trash. */
    suspend fun deleteReading(reading: ReadingEntity) = repo.softDeleteReading(reading)

    /** Shares the payment's stored receipt through the share sheet. */
    fun sharePaymentReceipt(payment: PaymentEntity) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, Uri.parse(payment.receiptUri))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startShare(send)
    }

    /** Shares a text receipt of the payment, with its meter's totals, through the share sheet. */
    fun shareAggregatedMeterPayment(meterId: String, payment: PaymentEntity) {
        // Works from the StateFlow snapshots, so the totals reflect only what the streams have
        // loaded; if no meter matches, the meter line is left out of the text.
        val meter = meters.value.firstOrNull { it.id == meterId }
        // Both lists hold the whole workspace, so they are filtered to this meter before the
        // balance is computed.
        val balance = ConsumptionCalculator.calculateBalance(
            readings.value.filter { it.meterId == meterId },
            payments.value.filter { it.meterId == meterId }
        )
        val text = buildString {
            appendLine("إيصال دفعة")
            meter?.let { appendLine("العداد: ${it.name} (${it.meterNumber})") }
            appendLine("المبلغ: ${ExportManager.formatNumber(payment.amount)} (${payment.method.labelAr})")
            appendLine("التاريخ: ${ExportManager.formatDate(payment.date)}")
            appendLine("إجمالي المدفوع: ${ExportManager.formatNumber(balance.totalPaid)}")
            // This line uses append rather than appendLine, so the shared text ends without a
            // trailing newline.
            append("المتبقّي: ${ExportManager.formatNumber(balance.remaining)}")
        }
        startShare(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text))
    }

    /**
     * Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, because
     * there is no calling activity task to join; the chooser makes the user pick a target app each
     * time.
     */
    private fun startShare(send: Intent) {
        getApplication<Application>().startActivity(
            Intent.createChooser(send, "مشاركة الإيصال").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
