package com.ixdevan.eaonye.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.domain.ExportManager

/** A round dial: the meter's glyph in its accent, then the value and its unit. */
@Composable
fun MeterGauge(value: Double, unitLabel: String, accent: Color, isWater: Boolean, modifier: Modifier = Modifier) {
    Surface(modifier = modifier.size(150.dp), shape = CircleShape, color = accent.copy(alpha = 0.12f), border = BorderStroke(6.dp, accent)) {
        Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(if (isWater) MeterGlyphs.water else MeterGlyphs.electricity, contentDescription = null, tint = accent)
            Text(ExportManager.formatNumber(value), color = accent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
            Text(unitLabel, color = accent, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
