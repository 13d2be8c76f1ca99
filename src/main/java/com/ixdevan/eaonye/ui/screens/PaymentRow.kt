/*
 * Renders one payment as a list row with the amount and method, a date line, and two action
 * buttons. The receipt button launches a sharing coroutine on the caller's scope and picks either
 * the stored receipt or a meter-level aggregated share. The delete button hands off to
 * PaymentSoftDeleteAction.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixdevan.eaonye.data.local.PaymentEntity
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.theme.IxdevanColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PaymentRow(scope: CoroutineScope, model: IxdevanViewModel, entity: PaymentEntity, colors: IxdevanColors) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the text column take all the width left after the two icon buttons, which
        // pushes them to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text("دفعة: ${ExportManager.formatNumber(entity.amount)} (${entity.method.labelAr})", color = colors.water, style = MaterialTheme.typography.titleMedium)
            // Notes are appended after a bullet only when they contain non-whitespace characters.
            // For example, notes = "  " shows only the date.
            Text(
                "التاريخ: ${ExportManager.formatDate(entity.date)}${if (entity.notes.isNotBlank()) " • ${entity.notes}" else ""}",
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Remembering the handler keyed on scope, model and entity keeps the same lambda across
        // recompositions until one of those changes, so a different payment gets a fresh handler.
        IconButton(
            onClick = remember(scope, model, entity) {
                {
                    if (entity.receiptUri != null) {
                        scope.launch {
                            model.sharePaymentReceipt(entity)
                        }
                    } else {
                        // With no stored receipt URI, sharing falls back to the meter's aggregated
                        // payment view, passing this payment along with its meter id.
                        scope.launch {
                            model.shareAggregatedMeterPayment(entity.meterId, entity)
                        }
                    }
                }
            }
        ) {
            Icon(
                imageVector = Icons.Default.ReceiptLong,
                contentDescription = "Payment Receipt",
                tint = colors.gold,
            )
        }
        // Moves the payment to the trash.
        IconButton(onClick = PaymentSoftDeleteAction(scope, model, entity)) { DeleteIcon(colors) }
    }
}
