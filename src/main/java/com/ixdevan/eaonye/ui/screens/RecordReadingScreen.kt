/*
 * Shows the screen for entering a new reading on one meter: the user types a value, may attach an
 * image and notes, and sees a live consumption and cost preview against the previous reading.
 * Local state holds the form fields and two pending-dialog messages. The save button and the jump
 * dialog's confirm button both call vm.recordReading and route its SaveOutcome into that state.
 * The first save always sends confirmJump = false. A NeedsConfirmation outcome opens the jump
 * dialog, whose confirm resends the same fields with confirmJump = true. A RequiresProLock outcome
 * swaps to the lock dialog instead.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.domain.ConsumptionCalculator
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.reminders.ActiveScreenTracker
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
fun RecordReadingScreen(
    vm: IxdevanViewModel,
    meterId: String,
    onBack: () -> Unit,
    onGoToActivation: () -> Unit
) {
    val colors = LocalIxdevanColors.current
    // This scope is tied to the composition, so a save still running when the screen leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()

    // Runs again whenever meterId changes, so the tracker always holds the meter this screen is
    // showing, and is cleared when the screen goes.
    DisposableEffect(meterId) {
        ActiveScreenTracker.activeRecordReadingMeterId = meterId
        onDispose { ActiveScreenTracker.activeRecordReadingMeterId = null }
    }

    var newReadingValue by remember { mutableStateOf("") }
    // Set once when the screen first composes and never changed here, so every save from this
    // screen carries the time the screen opened, not the time of the tap.
    var readingDate by remember { mutableStateOf(System.currentTimeMillis()) }
    var photoUriStr by remember { mutableStateOf<String?>(null) }
    var resultNotes by remember { mutableStateOf("") }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // A non-null value opens the jump-warning dialog and is also the text shown in it. Null means
    // no dialog.
    var pendingJumpConfirmation by remember { mutableStateOf<String?>(null) }
    // A non-null value opens the lock dialog and is its reason text.
    var pendingLockMsg by remember { mutableStateOf<String?>(null) }

    val meters by vm.meters.collectAsState()
    // Null when the meter is not in the list. The title, unit labels and cost preview then fall
    // back or hide.
    val currentMeter = meters.find { it.id == meterId }
    val readings by vm.readings.collectAsState()
    // Keyed on both inputs, so the filter reruns only when the readings list or the meter changes,
    // not on every keystroke.
    val meterReadings = remember(readings, meterId) { readings.filter { it.meterId == meterId } }
    // Takes the first reading for this meter in the order vm.readings emits. With none, it uses
    // the meter's initialReading, then 0.0. Example: no readings and initialReading 120 give a
    // previous value of 120.
    val lastReading = meterReadings.firstOrNull()?.value ?: currentMeter?.initialReading ?: 0.0

    val workspaces by vm.workspaces.collectAsState()
    val activeWorkspaceId by vm.activeWorkspaceId.collectAsState()
    val currentWorkspace = workspaces.find { it.id == activeWorkspaceId }
    // Falls back to a fixed name when the active workspace id matches no workspace. The name is
    // used only by the lock dialog.
    val workspaceName = currentWorkspace?.name ?: "مساحة العمل"

    val launcherGallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // A cancelled pick returns null and leaves any earlier selection in place. The URI is
            // kept as a string and passed on as photoPath.
            photoUriStr = uri.toString()
        }
    }

    val numericVal = newReadingValue.toDoubleOrNull()
    // Example: with a previous value of 100, "130" is valid and "90" is not. Equal values pass, so
    // "100" is valid.
    val isValid = numericVal != null && numericVal >= lastReading

    val calculatedConsumption = if (isValid) {
        // The !! holds because isValid already checked numericVal for null.
        ConsumptionCalculator.calculateConsumption(numericVal!!, lastReading)
    } else null

    // Needs the meter for unitPrice and tiers. Without it the cost is null, and the preview line
    // below is skipped even when consumption exists.
    val calculatedCost = if (calculatedConsumption != null && currentMeter != null) {
        ConsumptionCalculator.calculateCost(calculatedConsumption, currentMeter.unitPrice, currentMeter.tiers)
    } else null

    if (pendingLockMsg != null) {
        // Composed before the Scaffold and shown as a dialog over it. Dismissing it only clears
        // the message and stays on this screen.
        ProLockDialog(
            title = "رصيد القراءات",
            reasonText = pendingLockMsg!!,
            workspaceName = workspaceName,
            onDismiss = { pendingLockMsg = null },
            onGoToActivation = onGoToActivation
        )
    }

    if (pendingJumpConfirmation != null) {
        IxdevanAlertDialog(
            onDismissRequest = { pendingJumpConfirmation = null },
            title = { Text("تحذير قفزة في الاستهلاك", color = colors.warning, fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    // Shows errorMsg inside the dialog. Only the empty-input check below sets it
                    // while the dialog stays open, because the Error branch closes the dialog
                    // first.
                    DialogErrorBanner(
                        message = errorMsg,
                        onDismiss = { errorMsg = null }
                    )
                    // The !! holds because this block runs only while pendingJumpConfirmation is
                    // non-null.
                    Text(pendingJumpConfirmation!!, color = colors.textPrimary)
                }
            },
            confirmButton = {
                IxdevanButton(
                    onClick = {
                        val valNum = newReadingValue.toDoubleOrNull()
                        if (valNum == null) {
                            // Only parsing is checked here. The value is not compared with the
                            // previous reading before it goes to the view model.
                            errorMsg = "يرجى إدخال رقم القراءة الجديدة"
                            return@IxdevanButton
                        }
                        scope.launch {
                            // Resends the same form fields with confirmJump = true, which is the
                            // only difference from the main save button's call.
                            val result = vm.recordReading(
                                meterId = meterId,
                                newValue = valNum,
                                dateMillis = readingDate,
                                photoPath = photoUriStr,
                                notes = resultNotes,
                                confirmJump = true
                            )
                                when (result) {
                                    is SaveOutcome.Success -> {
                                        // Closes the dialog before leaving, so it does not
                                        // reappear if the screen is composed again.
                                        pendingJumpConfirmation = null
                                        onBack()
                                    }
                                    is SaveOutcome.NeedsConfirmation -> {
                                        // The view model can still ask for confirmation. The
                                        // dialog then stays open with the new message.
                                        pendingJumpConfirmation = result.message
                                    }
                                    is SaveOutcome.RequiresProLock -> {
                                        // Clearing the jump dialog before setting the lock message
                                        // keeps the two dialogs from both showing.
                                        pendingJumpConfirmation = null
                                        pendingLockMsg = result.reason
                                    }
                                    is SaveOutcome.Error -> {
                                        // The error then appears in the screen's own banner, since
                                        // the dialog banner goes away with the dialog.
                                        pendingJumpConfirmation = null
                                        errorMsg = result.message
                                    }
                                }
                            }
                        },
                    colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.onPrimary)
                ) {
                    Text("تأكيد")
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingJumpConfirmation = null }) {
                    // Cancel drops the pending save, but the typed value and the other fields stay
                    // for editing.
                    Text("إلغاء")
                }
            },
            containerColor = colors.cardSurface
        )
    }

    Scaffold(
        topBar = {
            IxdevanTopAppBar(
                title = { currentMeter?.let { Text(it.name, color = colors.textPrimary) } },
                navigationIcon = {
                    TextButton(onClick = onBack) {
                        Text("رجوع", color = colors.onPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colors.primary
                )
            )
        },
        containerColor = colors.background
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .background(colors.background)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Same errorMsg as the dialog banner. It shows the empty-input message and any
                // Error outcome from saving.
                DialogErrorBanner(
                    message = errorMsg,
                    onDismiss = { errorMsg = null }
                )

                // The unit label is empty when the meter is missing or has no type.
                Text(
                    text = "القراءة السابقة: ${ExportManager.formatNumber(lastReading)} ${currentMeter?.type?.unitAr ?: ""}",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.titleMedium
                )

                // The decimal keyboard only suggests digits. Any text can still reach
                // newReadingValue, and parsing above decides validity.
                IxdevanTextField(
                    value = newReadingValue,
                    onValueChange = { newReadingValue = it },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("القراءة الجديدة ${currentMeter?.type?.unitAr ?: ""}") },
                    textStyle = MaterialTheme.typography.displayLarge.copy(color = colors.textPrimary),
                    singleLine = true
                )

                // Appears only while the input parses, is at least the previous value, and the
                // meter is known. So it vanishes as soon as the typed value drops below the
                // previous one.
                if (calculatedConsumption != null && calculatedCost != null) {
                    Text(
                        text = "الاستهلاك المحسوب: ${ExportManager.formatNumber(calculatedConsumption)} ${currentMeter?.type?.unitAr ?: ""} • التكلفة: ${ExportManager.formatNumber(calculatedCost)}",
                        color = if (currentMeter?.type == MeterType.ELECTRICITY) colors.electricity else colors.water,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                // Shows readingDate as fixed at first composition. There is no control here to
                // change it.
                Text(
                    text = "التاريخ: ${ExportManager.formatDate(readingDate)} (اليوم افتراضياً)",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )

                // Opens the system content picker filtered to images. The result arrives in
                // launcherGallery's callback above.
                IxdevanOutlinedButton(
                    onClick = { launcherGallery.launch("image/*") },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("إضافة صورة")
                }

                IxdevanTextField(
                    value = resultNotes,
                    onValueChange = { resultNotes = it },
                    label = { Text("ملاحظات") },
                    modifier = Modifier.fillMaxWidth()
                )

                // The first save attempt: it sends confirmJump = false so the view model can ask
                // for confirmation of a jump before storing.
                IxdevanButton(
                    onClick = {
                        val valNum = newReadingValue.toDoubleOrNull()
                        if (valNum == null) {
                            errorMsg = "يرجى إدخال رقم القراءة الجديدة"
                            return@IxdevanButton
                        }
                        scope.launch {
                            val result = vm.recordReading(
                                meterId = meterId,
                                newValue = valNum,
                                dateMillis = readingDate,
                                photoPath = photoUriStr,
                                notes = resultNotes,
                                confirmJump = false
                            )
                            // Same routing as the dialog's confirm. The only difference is that
                            // NeedsConfirmation here opens the dialog rather than refreshing it.
                            when (result) {
                                is SaveOutcome.Success -> {
                                    pendingJumpConfirmation = null
                                    onBack()
                                }
                                is SaveOutcome.NeedsConfirmation -> pendingJumpConfirmation = result.message
                                is SaveOutcome.RequiresProLock -> {
                                    pendingJumpConfirmation = null
                                    pendingLockMsg = result.reason
                                }
                                is SaveOutcome.Error -> {
                                    pendingJumpConfirmation = null
                                    errorMsg = result.message
                                }
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (currentMeter?.type == MeterType.ELECTRICITY) colors.electricity else colors.water,
                        contentColor = if (colors.isDark) colors.background else colors.textPrimary
                    )
                ) {
                    Text("حفظ")
                }
            }
    }
}
