package com.ixdevan.eaonye.ui.components

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors

/** A selected chip is filled with primary and onPrimary text; an unselected one is outlined. */
@Composable
fun IxdevanFilterChip(selected: Boolean, onClick: () -> Unit, label: @Composable () -> Unit) {
    val colors = LocalIxdevanColors.current
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = label,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = colors.cardSurface,
            labelColor = colors.textPrimary,
            selectedContainerColor = colors.primary,
            selectedLabelColor = colors.onPrimary,
        ),
    )
}
