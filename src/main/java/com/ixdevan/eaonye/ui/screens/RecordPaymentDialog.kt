/*
 * Shows a dialog that collects an amount, a payment method and notes, and saves them through the
 * view model as a new payment for the given meter and tenant. The form lives in remember slots, so
 * closing the dialog discards it. Only a Success outcome closes the dialog; every other outcome
 * keeps it open and puts its message in the banner above the fields.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.PaymentMethod
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.DialogErrorBanner
import com.ixdevan.eaonye.ui.components.IxdevanAlertDialog
import com.ixdevan.eaonye.ui.components.IxdevanButton
import com.ixdevan.eaonye.ui.components.IxdevanFilterChip
import com.ixdevan.eaonye.ui.components.IxdevanTextField
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors
import kotlinx.coroutines.launch

/** Records a payment for the meter (dated now); the repository's error shows in the dialog. */
@Composable
fun RecordPaymentDialog(vm: IxdevanViewModel, meterId: String, tenantId: String?, onDismiss: () -> Unit) {
    val colors = LocalIxdevanColors.current
    val scope = rememberCoroutineScope()
    // Kept as raw text; it is only parsed when saving.
    var amount by remember { mutableStateOf("") }
    // Cash stays selected until another method chip is tapped.
    var method by remember { mutableStateOf(PaymentMethod.CASH) }
    var notes by remember { mutableStateOf("") }
    // Cleared by dismissing the banner, or replaced by the next unsuccessful save.
    var errorMsg by remember { mutableStateOf<String?>(null) }

    IxdevanAlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("تسجيل دفعة", color = colors.primary, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                DialogErrorBanner(errorMsg) { errorMsg = null }
                // The decimal keyboard only suggests the input type; any text can still be typed.
                IxdevanTextField(amount, { amount = it }, Modifier.fillMaxWidth(), { Text("المبلغ") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per PaymentMethod entry. Since only a single method is held,
                    // tapping one selects it and deselects the rest.
                    PaymentMethod.entries.forEach { m ->
                        IxdevanFilterChip(selected = method == m, onClick = { method = m }, label = { Text(m.labelAr) })
                    }
                }
                IxdevanTextField(notes, { notes = it }, Modifier.fillMaxWidth(), { Text("ملاحظات") })
            }
        },
        confirmButton = {
            IxdevanButton(onClick = {
                scope.launch {
                    // An unreadable amount goes as 0, which the repository refuses with its message.
                    val result = vm.savePayment(null, meterId, tenantId, amount.toDoubleOrNull() ?: 0.0,
                        System.currentTimeMillis(), method, notes)
                    // NeedsConfirmation and RequiresProLock are handled like errors here: their
                    // text goes to the banner, and the user can edit the form and save again.
                    when (result) {
                        is SaveOutcome.Success -> onDismiss()
                        is SaveOutcome.Error -> errorMsg = result.message
                        is SaveOutcome.NeedsConfirmation -> errorMsg = result.message
                        is SaveOutcome.RequiresProLock -> errorMsg = result.reason
                    }
                }
            }) { Text("حفظ الدفعة") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("إلغاء", color = colors.primary) } },
    )
}
