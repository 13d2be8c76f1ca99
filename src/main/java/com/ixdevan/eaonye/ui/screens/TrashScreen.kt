package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.TenantEntity
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.IxdevanTopAppBar
import com.ixdevan.eaonye.ui.theme.IxdevanColors
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors
import kotlinx.coroutines.launch

/**
 * The active workspace's deleted properties, meters, readings, payments and tenants, one section
 * each; every row can be restored or deleted for good. Keys carry a per-kind prefix so ids never
 * collide across sections.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrashScreen(vm: IxdevanViewModel, onBack: () -> Unit) {
    val colors = LocalIxdevanColors.current
    val scope = rememberCoroutineScope()
    val properties by vm.deletedProperties.collectAsState()
    val meters by vm.deletedMeters.collectAsState()
    val readings by vm.deletedReadings.collectAsState()
    val payments by vm.deletedPayments.collectAsState()
    val tenants by vm.deletedTenants.collectAsState()

    Scaffold(topBar = {
        IxdevanTopAppBar(title = { Text("سلة المحذوفات", color = colors.onPrimary, fontWeight = FontWeight.Bold) }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "عودة", tint = colors.onPrimary) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.primary))
    }, containerColor = colors.background) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad).background(colors.background), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item(key = "trash-properties-header") { TrashHeader("العقارات", properties.size, colors) }
            items(count = properties.size, key = TrashItemsKey({ "property-" + (it as PropertyEntity).id }, properties), contentType = TrashItemsContentType(TrashItemsNullContentType, properties)) { i ->
                val p = properties[i]
                TrashRow(p.name, p.type.labelAr, colors, { scope.launch { vm.repo.restoreProperty(p) } }, { scope.launch { vm.repo.permanentDeleteProperty(p) } })
            }
            item(key = "trash-meters-header") { TrashHeader("العدادات", meters.size, colors) }
            items(count = meters.size, key = ItemKey({ "meter-" + (it as MeterEntity).id }, meters), contentType = ItemContentType(NullContentType, meters)) { i ->
                val m = meters[i]
                // restoreMeter also schedules the meter's reminder again.
                TrashRow(m.name, "${m.type.labelAr} • رقم: ${m.meterNumber.ifBlank { "—" }}", colors, { scope.launch { vm.repo.restoreMeter(m) } }, MeterPermanentDeleteAction(scope, vm, m))
            }
            item(key = "trash-readings-header") { TrashHeader("القراءات", readings.size, colors) }
            items(count = readings.size, key = ItemKeyAt({ "reading-" + (it as ReadingEntity).id }, readings), contentType = ItemContentTypeAt(NullContentType, readings)) { i ->
                val r = readings[i]
                TrashRow("قراءة: ${ExportManager.formatNumber(r.value)}", "التاريخ: ${ExportManager.formatDate(r.date)}", colors, ReadingRestoreAction(scope, vm, r), ReadingPermanentDeleteAction(scope, vm, r))
            }
            item(key = "trash-payments-header") { TrashHeader("المدفوعات", payments.size, colors) }
            items(count = payments.size, key = TrashItemsKey({ "payment-" + (it as PaymentEntity).id }, payments), contentType = TrashItemsContentType(NullContentType, payments)) { i ->
                val pay = payments[i]
                TrashRow("دفعة: ${ExportManager.formatNumber(pay.amount)} (${pay.method.labelAr})", "التاريخ: ${ExportManager.formatDate(pay.date)}", colors, PaymentRestoreAction(scope, vm, pay), PaymentPermanentDeleteAction(scope, vm, pay))
            }
            item(key = "trash-tenants-header") { TrashHeader("المستأجرون", tenants.size, colors) }
            items(count = tenants.size, key = ItemKey({ "tenant-" + (it as TenantEntity).id }, tenants), contentType = ItemContentType(NullContentType, tenants)) { i ->
                val t = tenants[i]
                TrashRow(t.name, t.phone, colors, { scope.launch { vm.repo.restoreTenant(t) } }, { scope.launch { vm.repo.permanentDeleteTenant(t) } })
            }
        }
    }
}

@Composable
private fun TrashHeader(title: String, count: Int, colors: IxdevanColors) {
    Text("$title ($count)", color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun TrashRow(title: String, subtitle: String, colors: IxdevanColors, onRestore: () -> Unit, onDelete: () -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = colors.cardSurface, border = BorderStroke(1.dp, colors.border)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = colors.textPrimary, fontWeight = FontWeight.Bold)
                if (subtitle.isNotBlank()) Text(subtitle, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            TextButton(onClick = onRestore) { Text("استعادة", color = colors.primary) }
            TextButton(onClick = onDelete) { Text("حذف نهائي", color = colors.error) }
        }
    }
}
