/*
 * Renders the read-only detail view for one meter: a gauge with the latest reading, a title with
 * the meter type and number, an optional tenant line, and a row showing total cost, total paid and
 * the remaining balance. Every value comes from the parameters, and the composable holds no state.
 * Its only logic picks the gauge value and the label and colour for the remaining balance, and it
 * formats all money through ExportManager.formatNumber.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.TenantEntity
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.domain.MeterBalanceSummary
import com.ixdevan.eaonye.ui.components.MeterGauge
import com.ixdevan.eaonye.ui.theme.IxdevanColors

@Composable
internal fun MeterDetailContent(
    meter: MeterEntity,
    tenant: TenantEntity?,
    readings: List<ReadingEntity>,
    balance: MeterBalanceSummary,
    colors: IxdevanColors,
    accent: Color,
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The first reading is taken as the latest one. With an empty list the gauge falls back to
        // meter.initialReading.
        val latest = readings.firstOrNull()?.value ?: meter.initialReading
        MeterGauge(
            value = latest,
            unitLabel = meter.type.unitAr,
            accent = accent,
            isWater = meter.type == MeterType.WATER,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        // A blank meter number shows a dash instead of an empty string.
        Text("${meter.type.labelAr} • رقم: ${meter.meterNumber.ifBlank { "—" }}",
            color = accent, style = MaterialTheme.typography.titleMedium,
        )
        // The tenant line is shown only when a tenant is passed in.
        tenant?.let {
            Text("المستأجر: ${it.name}", color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Column { Text("إجمالي التكلفة", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(ExportManager.formatNumber(balance.totalCost),
                    color = colors.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }
            Column { Text("إجمالي المدفوع", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(ExportManager.formatNumber(balance.totalPaid),
                    color = colors.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }
            Column { Text("المتبقّي", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                // isPaidInFull is checked before isOverpaid, so if both flags were true the
                // paid-in-full text would win.
                val remainingLabel = when {
                    balance.isPaidInFull -> "مسدّد بالكامل"
                    balance.isOverpaid -> "دفعة مقدمة (${ExportManager.formatNumber(balance.remaining)})"
                    else -> ExportManager.formatNumber(balance.remaining)
                }
                // The colour uses its own threshold, not the flags. For example, remaining 0.004
                // or any negative value gets colors.water, while 0.01 gets colors.electricity.
                Text(
                    remainingLabel,
                    color = if (balance.remaining <= 0.005) colors.water else colors.electricity,
                    fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
                ) }
        }
    }
}
