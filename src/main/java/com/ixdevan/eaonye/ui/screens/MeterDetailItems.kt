/*
 * Draws parts of the meter detail screen: a monthly consumption chart, section headers with
 * counts, the top bar's title, back button and edit and delete actions, and fixed button labels.
 * ChartItem keeps no selection of its own; it reports taps through onSelectMonth and shows
 * whatever selected month its caller passes back. TopBarActions runs the soft delete in the
 * caller's scope and navigates back only after the repository call returns.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.domain.MonthOverMonthComparison
import com.ixdevan.eaonye.domain.MonthlyBarPoint
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.theme.IxdevanColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.time.YearMonth

// Pieces of MeterDetailScreen and MeterActionsItem: chart, headers, top bar and labels.

/**
 * Twelve monthly consumption bars; tapping a bar selects its month, tapping it again clears it.
 * The month-over-month line shows when there is a comparison.
 */
@Composable
internal fun ChartItem(
    colors: IxdevanColors,
    chartData: List<MonthlyBarPoint>,
    accent: Color,
    comparison: MonthOverMonthComparison?,
    meter: MeterEntity,
    selected: YearMonth?,
    onSelectMonth: (YearMonth?) -> Unit,
) {
    // Bars are scaled against the largest month. An empty chart, or one with no positive month,
    // uses 1.0 so the height calculation below never divides by zero.
    val max = chartData.maxOfOrNull { it.consumption }?.takeIf { it > 0.0 } ?: 1.0
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = colors.cardSurface) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("الاستهلاك الشهري (${meter.type.unitAr})", color = colors.textPrimary, fontWeight = FontWeight.Bold)
            // The row is 130dp tall while the tallest bar is 100dp, leaving room under the bars
            // for the month labels.
            Row(Modifier.fillMaxWidth().height(130.dp), verticalAlignment = Alignment.Bottom) {
                chartData.forEach { point ->
                    val isSelected = point.yearMonth == selected
                    // Each month takes an equal share of the width. Tapping the selected month
                    // passes null; tapping another passes that month.
                    Column(
                        Modifier.weight(1f).clickable { onSelectMonth(if (isSelected) null else point.yearMonth) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Height is 100dp times the month's share of the maximum, and at least
                        // 2dp. With a maximum of 50, a month of 25 gives 50dp and a month of 0
                        // gives a 2dp stub.
                        Box(
                            Modifier.width(14.dp)
                                .height((100 * point.consumption / max).dp.coerceAtLeast(2.dp))
                                .background(if (isSelected) colors.primary else accent, RoundedCornerShape(4.dp))
                        )
                        // Labels are held to one clipped line so narrow columns do not wrap.
                        Text(point.labelAr, color = if (isSelected) colors.primary else colors.textSecondary,
                            style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Clip)
                    }
                }
            }
            // Each percentage is formatted with a percent sign, and a null one shows as a dash.
            comparison?.let { c ->
                val pct = { v: Double? -> v?.let { "${ExportManager.formatNumber(it)}%" } ?: "—" }
                Text(
                    "مقارنة ${c.currentMonth} بـ ${c.previousMonth}: الاستهلاك ${pct(c.consumptionChangePercent)} • التكلفة ${pct(c.costChangePercent)}",
                    color = colors.textSecondary, style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
internal fun ReadingsHeaderItem(readings: List<ReadingEntity>, colors: IxdevanColors) {
    // Counts the list passed in, whatever filtering the caller applied.
    Text("القراءات (${readings.size})", color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

@Composable
internal fun PaymentsHeaderItem(payments: List<PaymentEntity>, colors: IxdevanColors) {
    Text("المدفوعات (${payments.size})", color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

@Composable
internal fun TopBarTitle(meter: MeterEntity, colors: IxdevanColors) {
    Text(meter.name, color = colors.onPrimary, fontWeight = FontWeight.Bold)
}

@Composable
internal fun TopBarNavIcon(onBack: () -> Unit, colors: IxdevanColors) {
    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "عودة", tint = colors.onPrimary) }
}

/** Edit the meter, or move it to the trash and go back. */
@Composable
internal fun RowScope.TopBarActions(
    onEditMeter: (String, String) -> Unit,
    meter: MeterEntity,
    scope: CoroutineScope,
    vm: IxdevanViewModel,
    onBack: () -> Unit,
    colors: IxdevanColors,
) {
    // Passes the property id first and the meter id second.
    IconButton(onClick = { onEditMeter(meter.propertyId, meter.id) }) {
        Icon(Icons.Filled.Edit, contentDescription = "تعديل العداد", tint = colors.onPrimary)
    }
    // onBack runs inside the same coroutine after softDeleteMeter returns. If the scope is
    // cancelled first or the call throws, the screen stays open.
    IconButton(onClick = { scope.launch { vm.repo.softDeleteMeter(meter); onBack() } }) {
        Icon(Icons.Filled.Delete, contentDescription = "حذف العداد إلى السلة", tint = colors.onPrimary)
    }
}

@Composable
internal fun ErrorBackLabel(colors: IxdevanColors) = Text("رجوع", color = colors.primary)

@Composable
internal fun PhotoCloseLabel(colors: IxdevanColors) = Text("إغلاق", color = colors.primary)

/**
 * Names the meter's type in the reading button.
 */
@Composable
internal fun RecordReadingLabel(meter: MeterEntity) = Text("تسجيل قراءة ${meter.type.labelAr}")

@Composable
internal fun RecordPaymentLabel() = Text("تسجيل دفعة")

@Composable
internal fun InvoiceLabel() = Text("الفاتورة")

@Composable
internal fun PdfExportLabel() = Text("PDF")

@Composable
internal fun ExcelExportLabel() = Text("Excel")
