/*
 * Draws a single title text in the titleLarge style, coloured with onPrimary from the passed
 * IxdevanColors.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixdevan.eaonye.ui.theme.IxdevanColors

@Composable
internal fun HomeScreenTitle(colors: IxdevanColors) {
    Text("عداداتي", style = MaterialTheme.typography.titleLarge, color = colors.onPrimary)
}
