/*
 * Shows the detail view for the meter whose id matches meterId in the view model's meter list. It
 * collects the view model's meters, properties, readings, payments and tenants flows and keeps
 * only the readings and payments for this meter. From those it uses ConsumptionCalculator to build
 * a balance summary, a twelve-month chart series and a month-over-month comparison. Local state
 * holders for the dialogs, the feedback message, the selected chart month and the two page sizes
 * are passed to the child composables that write them. Everything is laid out in one LazyColumn of
 * keyed items: feedback, summary, actions, chart, then paged readings and paged payments.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.domain.ConsumptionCalculator
import com.ixdevan.eaonye.domain.MeterBalanceSummary
import com.ixdevan.eaonye.domain.MonthOverMonthComparison
import com.ixdevan.eaonye.domain.MonthlyBarPoint
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.IxdevanAlertDialog
import com.ixdevan.eaonye.ui.components.IxdevanTopAppBar
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

/**
 * The opt-in covers the experimental Material3 top app bar APIs used in the Scaffold below, such
 * as TopAppBarDefaults.topAppBarColors.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeterDetailScreen(
    vm: IxdevanViewModel,
    meterId: String,
    onBack: () -> Unit,
    onEditMeter: (String, String) -> Unit,
    onRecordReading: (String) -> Unit
) {
    val colors = LocalIxdevanColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each collectAsState subscribes to its flow, so any new emission recomposes this screen and
    // recomputes the remembered values whose keys changed.
    val meters by vm.meters.collectAsState()
    val properties by vm.properties.collectAsState()
    val readings by vm.readings.collectAsState()
    val payments by vm.payments.collectAsState()
    val tenants by vm.tenants.collectAsState()

    // The result is null when no meter has this id, including while the meter list is still empty.
    val meter = meters.firstOrNull { it.id == meterId }
    if (meter == null) {
        Scaffold(containerColor = colors.background) { p ->
            Column(modifier = Modifier.padding(p).padding(24.dp), horizontalAlignment = Alignment.Start) {
                Text("العداد غير موجود", color = colors.textPrimary)
                TextButton(onClick = onBack) { ErrorBackLabel(colors) }
            }
        }
        // Returning here means no code below ever sees a null meter.
        return
    }

    val property = properties.firstOrNull { it.id == meter.propertyId }
    // Only the first tenant with this meterId is used, so if several tenants point at the meter,
    // list order decides which one is shown.
    val tenant = tenants.firstOrNull { it.meterId == meter.id }

    // The filter runs again only when the readings list or meterId changes, as compared by
    // equality.
    val meterReadings = remember(readings, meterId) { readings.filter { it.meterId == meterId } }
    val meterPayments = remember(payments, meterId) { payments.filter { it.meterId == meterId } }
    // The balance depends only on the filtered lists, so changes to other meters' readings or
    // payments leave it as it is, as long as this meter's filtered lists still compare equal.
    val balance: MeterBalanceSummary = remember(meterReadings, meterPayments) {
        ConsumptionCalculator.calculateBalance(meterReadings, meterPayments)
    }
    val chartData: List<MonthlyBarPoint> = remember(meterReadings) {
        ConsumptionCalculator.buildLast12MonthsSeries(meterReadings)
    }
    val comparison: MonthOverMonthComparison? = remember(meterReadings) {
        ConsumptionCalculator.compareLastTwoActiveMonths(meterReadings)
    }
    // Any meter type other than WATER, not just electricity, gets the electricity accent.
    val accent = if (meter.type == MeterType.WATER) colors.water else colors.electricity

    // State holders, handed to the items that write them.
    val showPaymentDialog = remember { mutableStateOf(false) }
    // A non-null URI opens the photo dialog below, and setting it back to null closes it.
    val fullscreenPhotoUri = remember { mutableStateOf<String?>(null) }
    val stateMessage = remember { mutableStateOf<String?>(null) }
    // Null means no month filter, so every reading of the meter is listed.
    val selectedChartMonth = remember { mutableStateOf<YearMonth?>(null) }
    /** Lazy list paging: 20 readings and 20 payments visible at first. */
    val readingsVisible = remember { mutableIntStateOf(20) }
    // Neither counter has remember keys, so choosing another chart month does not reset the page
    // sizes.
    val paymentsVisible = remember { mutableIntStateOf(20) }

    // Reading selectedChartMonth.value in the keys both subscribes to it and reruns the filter
    // whenever the user picks or clears a month.
    val filteredReadings = remember(meterReadings, selectedChartMonth.value) {
        val month = selectedChartMonth.value
        // Each reading's epoch-millis date is mapped to a month in the device's default time zone,
        // so a reading at 23:30 UTC on 31 January counts as February on a device set to UTC+2.
        if (month == null) meterReadings else meterReadings.filter { r ->
            val ym = Instant.ofEpochMilli(r.date).atZone(ZoneId.systemDefault()).let { z ->
                YearMonth.of(z.year, z.month)
            }
            ym == month
        }
    }

    // The dialog is only in the composition while the flag is true, and tenantId is null when no
    // tenant is bound to this meter.
    if (showPaymentDialog.value) {
        RecordPaymentDialog(
            vm = vm,
            meterId = meter.id,
            tenantId = tenant?.id,
            onDismiss = { showPaymentDialog.value = false }
        )
    }
    if (fullscreenPhotoUri.value != null) {
        // Both the dismiss request and the confirm button clear the URI, and that is the only way
        // this dialog closes.
        IxdevanAlertDialog(
            onDismissRequest = { fullscreenPhotoUri.value = null },
            confirmButton = { TextButton(onClick = { fullscreenPhotoUri.value = null }) { PhotoCloseLabel(colors) } },
            title = { Text("صورة العداد", color = colors.primary, fontWeight = FontWeight.Bold) },
            text = {
                AsyncImage(
                    model = fullscreenPhotoUri.value,
                    contentDescription = "صورة القراءة",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(320.dp)
                        .clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Fit
                )
            },
            containerColor = colors.cardSurface
        )
    }

    Scaffold(
        topBar = {
            IxdevanTopAppBar(
                title = { TopBarTitle(meter, colors) },
                navigationIcon = { TopBarNavIcon(onBack, colors) },
                actions = {
                    TopBarActions(onEditMeter, meter, scope, vm, onBack, colors)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.primary)
            )
        },
        containerColor = colors.background
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad).background(colors.background),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Feedback messages
            if (!stateMessage.value.isNullOrBlank()) {
                // This item is emitted only while the message is non-blank, and the banner gets
                // the holder itself rather than the text.
                item(key = "detail-feedback") { MeterDetailErrorBanner(stateMessage) }
            }
            // Balance card
            item(key = "detail-balance") {
                MeterSummaryCard(colors, accent, meterReadings, meter, tenant, balance)
            }
            // Actions card
            item(key = "detail-actions") {
                // The actions item gets the full reading list and the month-filtered list, plus
                // the holders for the payment dialog, the message and the selected month.
                with(MeterActionsItem(onRecordReading, meter, accent, colors, showPaymentDialog, property, meterReadings, balance, tenant, context, filteredReadings, meterPayments, stateMessage, selectedChartMonth)) { invoke() }
            }
            // Chart card
            item(key = "detail-chart") {
                // Picking a month here writes selectedChartMonth, which re-keys filteredReadings
                // and so changes the readings header and rows below.
                ChartItem(colors, chartData, accent, comparison, meter, selectedChartMonth.value) { month ->
                    selectedChartMonth.value = month
                }
            }
            // Readings section header
            item(key = "detail-readings-header") {
                ReadingsHeaderItem(filteredReadings, colors)
            }
            // Paged reading rows
            val visibleReadings = filteredReadings.take(readingsVisible.intValue)
            // The "reading-" prefix keeps these keys apart from payment keys that might share an
            // id, since LazyColumn rejects duplicate keys.
            items(
                count = visibleReadings.size,
                key = { idx -> "reading-${visibleReadings[idx].id}" }
            ) { idx ->
                MeterDetailReadingRow(visibleReadings[idx], scope, vm, meter, colors, fullscreenPhotoUri)
            }
            item(key = "detail-readings-pagination") {
                // The pagination item compares the visible count with the filtered total and can
                // raise readingsVisible.
                ReadingsPaginationItem(visibleReadings, filteredReadings, readingsVisible)
            }
            // Payments section header
            item(key = "detail-payments-header") {
                // The payments header and rows use every payment of the meter, because the chart
                // month filters readings only.
                PaymentsHeaderItem(meterPayments, colors)
            }
            // Paged payment rows
            val visiblePayments = meterPayments.take(paymentsVisible.intValue)
            items(
                count = visiblePayments.size,
                key = { idx -> "payment-${visiblePayments[idx].id}" }
            ) { idx ->
                PaymentRow(scope, vm, visiblePayments[idx], colors)
            }
            item(key = "detail-payments-pagination") {
                // The pagination item compares visiblePayments with meterPayments in the same way
                // and can raise paymentsVisible.
                PaymentsPaginationItem(visiblePayments, meterPayments, paymentsVisible)
            }
        }
    }
}
