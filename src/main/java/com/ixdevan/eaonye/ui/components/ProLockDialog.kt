package com.ixdevan.eaonye.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors

/** Tells why a plan limit blocks an action, for which workspace, and leads to activation. */
@Composable
fun ProLockDialog(
    title: String,
    reasonText: String,
    workspaceName: String,
    onDismiss: () -> Unit,
    onGoToActivation: () -> Unit,
) {
    val colors = LocalIxdevanColors.current
    IxdevanAlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = colors.primary, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(reasonText, color = colors.textPrimary)
                Text("مساحة العمل: $workspaceName", color = colors.textSecondary)
            }
        },
        confirmButton = {
            IxdevanButton(onClick = { onDismiss(); onGoToActivation() }) { Text("تفعيل مساحة العمل") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("إلغاء", color = colors.primary) } },
    )
}
