/*
 * Immutable data class bundling every theme color role with an isDark flag, so code can read
 * colors and branch on the mode from one value.
 */
package com.ixdevan.eaonye.ui.theme

import androidx.compose.ui.graphics.Color

data class IxdevanColors(
    val background: Color,
    val cardSurface: Color,
    val primary: Color,
    val onPrimary: Color,
    val water: Color,
    val electricity: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val border: Color,
    val error: Color,
    val warning: Color,
    val gold: Color,
    val isDark: Boolean
)
