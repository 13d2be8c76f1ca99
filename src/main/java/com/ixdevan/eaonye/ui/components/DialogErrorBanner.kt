package com.ixdevan.eaonye.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors

/** A message in an error frame with a dismiss button; nothing is shown while message is null. */
@Composable
fun DialogErrorBanner(message: String?, onDismiss: () -> Unit) {
    if (message == null) return
    val colors = LocalIxdevanColors.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.cardSurface,
        border = BorderStroke(1.dp, colors.error),
    ) {
        Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(message, color = colors.error, modifier = Modifier.weight(1f))
            TextButton(onClick = onDismiss) { Text("إغلاق", color = colors.error) }
        }
    }
}
