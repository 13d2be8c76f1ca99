/*
 * Renders the action block for one meter inside a lazy list: a first row of two filled buttons for
 * recording a reading or a payment, and a second row of three outlined buttons for sending an
 * invoice and exporting a PDF or Excel statement. All data and the shared MutableState holders are
 * fixed when the class is constructed, and invoke only lays out the buttons. Clicks report back
 * only through the onRecordReading callback, the showPaymentDialog flag and the feedbackMsg text.
 * The export buttons read selectedMonth when clicked, not when composed.
 */
package com.ixdevan.eaonye.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.TenantEntity
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.domain.MeterBalanceSummary
import com.ixdevan.eaonye.ui.components.IxdevanButton
import com.ixdevan.eaonye.ui.components.IxdevanOutlinedButton
import com.ixdevan.eaonye.ui.theme.IxdevanColors
import java.time.YearMonth

/**
 * The invoice uses meterReadings.firstOrNull() as its last reading, so the order of that list
 * decides which reading is sent, and an empty list passes null. The exports use filteredReadings
 * instead, together with meterPayments and the same balance.
 */
class MeterActionsItem(
    private val onRecordReading: (String) -> Unit,
    private val meter: MeterEntity,
    private val accent: Color,
    private val colors: IxdevanColors,
    private val showPaymentDialog: MutableState<Boolean>,
    private val property: PropertyEntity?,
    private val meterReadings: List<ReadingEntity>,
    private val balance: MeterBalanceSummary,
    private val tenant: TenantEntity?,
    private val context: Context,
    private val filteredReadings: List<ReadingEntity>,
    private val meterPayments: List<PaymentEntity>,
    private val feedbackMsg: MutableState<String?>,
    private val selectedMonth: MutableState<YearMonth?>
) {

    /**
     * This is a member extension on LazyItemScope, so a caller needs both a MeterActionsItem
     * instance and a LazyItemScope receiver, for example through with(item) { invoke() } inside an
     * items block.
     */
    @Composable
    fun LazyItemScope.invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Modifier.weight(1f) on each button in a row splits the width equally: two halves
                // here and three thirds in the second row. The content colour is colors.background
                // in a dark theme and colors.textPrimary otherwise.
                IxdevanButton(
                    onClick = { onRecordReading(meter.id) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = accent,
                        contentColor = if (colors.isDark) colors.background else colors.textPrimary,
                    ),
                ) { RecordReadingLabel(meter) }
                // This button only sets the flag to true; nothing in this class sets it back to
                // false or draws a dialog.
                IxdevanButton(
                    onClick = { showPaymentDialog.value = true },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.primary,
                        contentColor = colors.onPrimary,
                    ),
                ) { RecordPaymentLabel() }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The invoice text is built at click time from the captured values. Whatever
                // string sendInvoiceViaWhatsAppOrCopy returns becomes the feedback message. With
                // no tenant, both tenantSnapshot and the phone are null.
                IxdevanOutlinedButton(
                    onClick = {
                        val message = ExportManager.buildInvoiceText(
                            property = property,
                            meter = meter,
                            lastReading = meterReadings.firstOrNull(),
                            balance = balance,
                            tenantSnapshot = tenant,
                        )
                        feedbackMsg.value = ExportManager.sendInvoiceViaWhatsAppOrCopy(
                            context,
                            tenant?.phone,
                            message,
                        )
                    },
                    modifier = Modifier.weight(1f),
                ) { InvoiceLabel() }

                // runCatching turns any exception from the export into a fixed failure message, so
                // a failed export never escapes the click handler. On success the message appends
                // the returned file's name.
                IxdevanOutlinedButton(
                    onClick = {
                        // Without a selected month the export covers all months
                        val monthLabel = selectedMonth.value?.toString() ?: "كل_الشهور"
                        runCatching {
                            // A null property produces an empty property name rather than a null.
                            ExportManager.exportStatementPdf(
                                context = context,
                                propertyName = property?.name.orEmpty(),
                                meter = meter,
                                monthFilter = monthLabel,
                                readings = filteredReadings,
                                payments = meterPayments,
                                balance = balance,
                            )
                        }.onSuccess { feedbackMsg.value = "تم حفظ ملف PDF في التنزيلات: ${it.name}" }
                            .onFailure { feedbackMsg.value = "تعذّر تصدير PDF" }
                    },
                    modifier = Modifier.weight(1f),
                ) { PdfExportLabel() }

                // This repeats the PDF flow, including the same fallback month label and the same
                // success and failure handling, with Excel-specific messages.
                IxdevanOutlinedButton(
                    onClick = {
                        val monthLabel = selectedMonth.value?.toString() ?: "كل_الشهور"
                        runCatching {
                            // Unlike the PDF export, this call is not given the Context.
                            ExportManager.exportStatementXlsx(
                                propertyName = property?.name.orEmpty(),
                                meter = meter,
                                monthFilter = monthLabel,
                                readings = filteredReadings,
                                payments = meterPayments,
                                balance = balance,
                            )
                        }.onSuccess { feedbackMsg.value = "تم حفظ ملف Excel في التنزيلات: ${it.name}" }
                            .onFailure { feedbackMsg.value = "تعذّر تصدير Excel" }
                    },
                    modifier = Modifier.weight(1f),
                ) { ExcelExportLabel() }
            }
        }
    }
}
