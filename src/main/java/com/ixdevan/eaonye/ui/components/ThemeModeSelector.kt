package com.ixdevan.eaonye.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.ui.theme.ThemeMode

/** One chip per theme mode: light, dark, system. */
@Composable
fun ThemeModeSelector(selected: ThemeMode, onSelect: (ThemeMode) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ThemeMode.entries.forEach { mode ->
            val label = when (mode) {
                ThemeMode.LIGHT -> "فاتح"
                ThemeMode.DARK -> "داكن"
                ThemeMode.SYSTEM -> "النظام"
            }
            IxdevanFilterChip(selected = selected == mode, onClick = { onSelect(mode) }, label = { Text(label) })
        }
    }
}
