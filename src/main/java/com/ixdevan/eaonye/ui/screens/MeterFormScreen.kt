/*
 * Shows a form for adding a new meter or editing an existing one, and saves it through the view
 * model. Form fields are seeded from the meter in the observed meters list whose id matches
 * existingMeterId. They are kept as local Compose state and only parsed when submit runs. submit
 * calls vm.saveMeter and maps each SaveOutcome to UI state: success navigates back, and the other
 * outcomes set errorMsg, duplicateConfirmMsg or lockReason. Each of those three values, while
 * non-null, shows its banner or dialog, and the duplicate dialog submits again with the
 * confirmation flag set.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.local.PricingTier
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.domain.ConsumptionCalculator
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.IxdevanAlertDialog
import com.ixdevan.eaonye.ui.components.IxdevanButton
import com.ixdevan.eaonye.ui.components.IxdevanOutlinedButton
import com.ixdevan.eaonye.ui.components.IxdevanTextField
import com.ixdevan.eaonye.ui.components.IxdevanTopAppBar
import com.ixdevan.eaonye.ui.components.DialogErrorBanner
import com.ixdevan.eaonye.ui.components.ProLockDialog
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeterFormScreen(vm: IxdevanViewModel, propertyId: String, existingMeterId: String? = null, onBack: () -> Unit, onGoToActivation: () -> Unit) {
    val colors = LocalIxdevanColors.current
    val scope = rememberCoroutineScope()
    val meters by vm.meters.collectAsState()
    val workspaces by vm.workspaces.collectAsState()
    val activeWsId by vm.activeWorkspaceId.collectAsState()
    // The fallback label is used when the active workspace id matches nothing in the list; the
    // name is only shown in the lock dialog.
    val wsName = workspaces.firstOrNull { it.id == activeWsId }?.name ?: "مساحة العمل"
    // Recomputed whenever the meters flow emits a new list, so an edit form can fill in once the
    // list arrives after the screen opens.
    val existing = remember(meters, existingMeterId) { meters.firstOrNull { it.id == existingMeterId } }

    // Every field below is keyed on existing, so when that value changes the remembered state is
    // dropped and re-seeded, discarding any edits typed so far; in add mode meterType starts null
    // until a type card is tapped.
    var meterType by remember(existing) { mutableStateOf(existing?.type) }
    var number by remember(existing) { mutableStateOf(existing?.meterNumber ?: "") }
    var name by remember(existing) { mutableStateOf(existing?.name ?: "") }
    var location by remember(existing) { mutableStateOf(existing?.location ?: "") }
    // Numbers are held as text so partial input such as "12." stays editable; a stored reading of
    // 150.0 is shown as "150.0" and parsed back at submit.
    var initialReading by remember(existing) { mutableStateOf(existing?.initialReading?.toString() ?: "") }
    var unitPrice by remember(existing) { mutableStateOf(existing?.unitPrice?.toString() ?: "") }
    var photoPath by remember(existing) { mutableStateOf(existing?.photoPath) }
    var reminderEnabled by remember(existing) { mutableStateOf(existing?.reminderEnabled ?: false) }
    var reminderDay by remember(existing) { mutableStateOf(existing?.reminderDayOfMonth?.toString() ?: "") }
    // Each tier is an (up-to-units, price) pair of raw strings in a snapshot list, so adding,
    // editing or removing a row recomposes the rows below.
    val tiers = remember(existing) { mutableStateListOf<Pair<String, String>>().apply { existing?.tiers?.forEach { add(it.upToUnits.toString() to it.unitPrice.toString()) } } }
    // These three are not keyed on existing, so they survive a re-seed of the fields; each
    // non-null value shows its own banner or dialog.
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var duplicateConfirmMsg by remember { mutableStateOf<String?>(null) }
    var lockReason by remember { mutableStateOf<String?>(null) }

    // confirmDuplicate is true once the user has accepted the duplicate-number warning
    fun submit(confirmDuplicate: Boolean) {
        // Runs in the composition's scope, so the save is cancelled if the screen leaves
        // composition before it finishes.
        scope.launch {
            // Rows with an unparsable field or a limit of zero or less are dropped silently, and
            // entry order is kept: ("100","0.5") becomes PricingTier(100.0, 0.5), while ("","2")
            // and ("0","1") are skipped.
            val validTiers = tiers.mapNotNull { (u, p) -> val up = u.toDoubleOrNull(); val pr = p.toDoubleOrNull(); if (up != null && pr != null && up > 0) PricingTier(up, pr) else null }
            // When editing, the meter's own propertyId wins over the navigation argument.
            val propId = existing?.propertyId ?: propertyId
            // A blank or unparsable initial reading is passed as null and a blank unit price as
            // 0.0; the reminder day is clamped to 1..28, so "31" becomes 28, "0" becomes 1 and ""
            // stays null, and it is passed even when the reminder switch is off.
            val result = vm.saveMeter(existingMeterId, propId, meterType, number, name, photoPath, location,
                initialReading.toDoubleOrNull(), unitPrice.toDoubleOrNull() ?: 0.0, validTiers,
                reminderEnabled, reminderDay.toIntOrNull()?.coerceIn(1, 28), confirmDuplicate)
            // Every branch except NeedsConfirmation clears duplicateConfirmMsg, so the duplicate
            // dialog closes after a confirmed re-submission whatever its result.
            when (result) {
                is SaveOutcome.Success -> { duplicateConfirmMsg = null; onBack() }
                is SaveOutcome.NeedsConfirmation -> duplicateConfirmMsg = result.message
                is SaveOutcome.RequiresProLock -> {
                    // Closes the duplicate dialog first, so the lock dialog is not stacked on top
                    // of it.
                    duplicateConfirmMsg = null
                    lockReason = result.reason
                }
                is SaveOutcome.Error -> { duplicateConfirmMsg = null; errorMsg = result.message }
            }
        }
    }

    // GetContent returns a content Uri that is stored as a string; a cancelled pick returns null
    // and keeps the previous photo.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) photoPath = uri.toString()
    }


    // The dialogs are declared before the Scaffold and show only while their state is non-null;
    // dismissing one clears that state.
    lockReason?.let { reason ->
        ProLockDialog(title = "إضافة عداد جديد", reasonText = reason, workspaceName = wsName, onDismiss = { lockReason = null }, onGoToActivation = onGoToActivation)
    }
    // The confirm button re-runs submit with the current field values and confirmDuplicate set to
    // true; the banner inside the dialog shows any errorMsg still set while the dialog covers the
    // form.
    duplicateConfirmMsg?.let { msg ->
        IxdevanAlertDialog(
            onDismissRequest = { duplicateConfirmMsg = null },
            confirmButton = { IxdevanButton(onClick = { submit(confirmDuplicate = true) }, colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.onPrimary)) { Text("متابعة الحفظ") } },
            dismissButton = { TextButton(onClick = { duplicateConfirmMsg = null }) { Text("إلغاء", color = colors.primary) } },
            title = { Text("تنبيه رقم مكرر", color = colors.warning, fontWeight = FontWeight.Bold) },
            text = { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { DialogErrorBanner(errorMsg, { errorMsg = null }); Text(msg, color = colors.textPrimary) } },
            containerColor = colors.cardSurface,
        )
    }

    // The title switches on existingMeterId, not on whether a matching meter was found.
    Scaffold(topBar = {
        IxdevanTopAppBar(title = { Text(if (existingMeterId == null) "إضافة عداد جديد" else "تعديل بيانات العداد", color = colors.onPrimary, fontWeight = FontWeight.Bold) }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "عودة", tint = colors.onPrimary) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.primary))
    }, containerColor = colors.background) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).background(colors.background).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Bound to errorMsg; its close callback clears the message.
            DialogErrorBanner(errorMsg, { errorMsg = null })
            Text("نوع العداد (إجباري)", color = colors.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The two cards act as a single choice: the selected one gets a 2dp border in its
                // type color. Nothing here blocks a save while meterType is still null.
                Surface(modifier = Modifier.weight(1f).clickable { meterType = MeterType.WATER }, shape = RoundedCornerShape(22.dp), color = colors.cardSurface, border = BorderStroke(if (meterType == MeterType.WATER) 2.dp else 1.dp, if (meterType == MeterType.WATER) colors.water else colors.border)) {
                    Column(modifier = Modifier.padding(vertical = 16.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) { Icon(Icons.Filled.WaterDrop, contentDescription = null, tint = colors.water, modifier = Modifier.size(30.dp)); Spacer(Modifier.height(4.dp)); Text("عداد مياه", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
                }
                Surface(modifier = Modifier.weight(1f).clickable { meterType = MeterType.ELECTRICITY }, shape = RoundedCornerShape(22.dp), color = colors.cardSurface, border = BorderStroke(if (meterType == MeterType.ELECTRICITY) 2.dp else 1.dp, if (meterType == MeterType.ELECTRICITY) colors.electricity else colors.border)) {
                    Column(modifier = Modifier.padding(vertical = 16.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) { Icon(Icons.Filled.FlashOn, contentDescription = null, tint = colors.electricity, modifier = Modifier.size(30.dp)); Spacer(Modifier.height(4.dp)); Text("عداد كهرباء", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
                }
            }
            IxdevanTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), label = { Text("اسم المنزل / المحل") }, singleLine = true)
            // The label marks this field as required, but no check is made here; the raw text is
            // passed to saveMeter unchanged.
            IxdevanTextField(value = number, onValueChange = { number = it }, modifier = Modifier.fillMaxWidth(), label = { Text("رقم العداد (إجباري)") }, singleLine = true)
            IxdevanTextField(value = location, onValueChange = { location = it }, modifier = Modifier.fillMaxWidth(), label = { Text("موقع العداد / المنطقة") }, singleLine = true)
            IxdevanTextField(value = initialReading, onValueChange = { initialReading = it }, modifier = Modifier.fillMaxWidth(), label = { Text("القراءة الافتتاحية (إجباري)") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
            IxdevanTextField(value = unitPrice, onValueChange = { unitPrice = it }, modifier = Modifier.fillMaxWidth(), label = { Text("السعر الثابت للوحدة") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
            // The label reflects whether photoPath is set, including a photo loaded from the
            // existing meter.
            IxdevanOutlinedButton(onClick = { photoPicker.launch("image/*") }, modifier = Modifier.fillMaxWidth()) { Icon(Icons.Filled.Camera, contentDescription = null, tint = colors.primary); Spacer(Modifier.width(8.dp)); Text(if (photoPath != null) "تم التقاط/إرفاق صورة العداد" else "التقاط صورة العداد") }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("شرائح أسعار اختيارية (حد أقصى 3)", color = colors.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // The add button disappears once the row count reaches
                // ConsumptionCalculator.MAX_TIERS; each new row starts as an empty pair.
                if (tiers.size < ConsumptionCalculator.MAX_TIERS) TextButton(onClick = { tiers.add("" to "") }) { Icon(Icons.Filled.Add, contentDescription = null, tint = colors.primary); Spacer(Modifier.width(4.dp)); Text("إضافة شريحة", color = colors.primary) }
            }
            // Each change replaces the whole pair at its index, keeping the other half as captured
            // in this composition pass; removing a row shifts the indexes of later rows, and the
            // next recomposition rebuilds the lambdas with the new indexes.
            tiers.forEachIndexed { index, (up, pr) ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    IxdevanTextField(value = up, onValueChange = { tiers[index] = it to pr }, modifier = Modifier.weight(1f), label = { Text("حتى (وحدة)") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                    IxdevanTextField(value = pr, onValueChange = { tiers[index] = up to it }, modifier = Modifier.weight(1f), label = { Text("السعر") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                    TextButton(onClick = { tiers.removeAt(index) }) { Text("حذف", color = colors.error) }
                }
            }
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = colors.cardSurface, border = BorderStroke(1.dp, colors.border)) {
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("تفعيل التذكير الشهري", color = colors.textPrimary, fontWeight = FontWeight.Bold)
                        Switch(checked = reminderEnabled, onCheckedChange = { reminderEnabled = it }, colors = SwitchDefaults.colors(checkedThumbColor = colors.onPrimary, checkedTrackColor = colors.primary, uncheckedThumbColor = colors.textSecondary, uncheckedTrackColor = colors.border))
                    }
                    // The day field is hidden while the reminder is off, but its text is kept and
                    // still sent on submit.
                    if (reminderEnabled) {
                        IxdevanTextField(value = reminderDay, onValueChange = { reminderDay = it }, modifier = Modifier.fillMaxWidth(), label = { Text("يوم التذكير الشهري (1 - 28)") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            // The first save passes false, so a duplicate meter number can come back as
            // NeedsConfirmation and open the warning dialog.
            IxdevanButton(onClick = { submit(false) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.onPrimary)) { Icon(Icons.Filled.Save, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("حفظ واعتماد العداد", fontWeight = FontWeight.Bold) }
        }
    }
}
