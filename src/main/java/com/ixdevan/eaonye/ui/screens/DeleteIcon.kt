/*
 * Draws the filled delete icon tinted with the secondary text color.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.ixdevan.eaonye.ui.theme.IxdevanColors

@Composable
fun DeleteIcon(colors: IxdevanColors) {
    // The Arabic text serves as the accessibility description.
    Icon(Icons.Default.Delete, "حذف إلى السلة", tint = colors.textSecondary)
}
