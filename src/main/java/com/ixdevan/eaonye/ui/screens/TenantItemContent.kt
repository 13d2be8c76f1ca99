/*
 * Draws one tenant's card. It always shows the name. Only when both a meter and its balance
 * summary are supplied does it add a meter line with the formatted remaining balance and an
 * invoice button. A click builds the invoice text from four inputs: the property linked to the
 * meter, the first reading for that meter, the summary and the tenant. ExportManager then sends
 * that text, and the message it returns is shown through the view model's banner.
 */
package com.ixdevan.eaonye.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.TenantEntity
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.domain.MeterBalanceSummary
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.IxdevanOutlinedButton
import com.ixdevan.eaonye.ui.theme.IxdevanColors

class TenantItemContent(
    private val tenant: TenantEntity,
    private val colors: IxdevanColors,
    private val meter: MeterEntity?,
    private val summary: MeterBalanceSummary?,
    private val properties: State<List<PropertyEntity>>,
    private val readings: State<List<ReadingEntity>>,
    private val viewModel: IxdevanViewModel,
    private val context: Context,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(tenant.name, color = colors.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // meter and summary are private vals, so this check smart-casts both to non-null
            // inside the click lambda as well.
            if (meter != null && summary != null) {
                Text(
                    "العداد: ${meter.name} • المتبقّي: ${ExportManager.formatNumber(summary.remaining)}",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                // The keys are the State holders, not their lists, so the lambda is kept when the
                // lists change. It still sees current data because it reads .value only when
                // clicked.
                val onClick: () -> Unit = remember(properties, meter, readings, summary, tenant, viewModel, context) {
                    {
                        // Null when no property has the meter's propertyId; that null is passed to
                        // buildInvoiceText as is.
                        val prop = properties.value.firstOrNull { it.id == meter.propertyId }
                        // Takes the first reading for this meter in list order, or null if the
                        // meter has none.
                        val latest = readings.value.firstOrNull { it.meterId == meter.id }
                        val text = ExportManager.buildInvoiceText(prop, meter, latest, summary, tenant)
                        viewModel.showBanner(
                            ExportManager.sendInvoiceViaWhatsAppOrCopy(context, tenant.phone, text)
                        )
                    }
                }
                IxdevanOutlinedButton(onClick) {
                    Text("إرسال الفاتورة")
                }
            }
        }
    }
}
