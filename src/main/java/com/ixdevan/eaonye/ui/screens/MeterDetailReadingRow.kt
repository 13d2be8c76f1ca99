/*
 * Shows one saved meter reading as a row: the value in the meter's unit, consumption and cost, the
 * date, an optional photo thumbnail and a delete button. Tapping the thumbnail writes its path
 * into the shared fullscreenPhotoUri state, and whatever reads that state decides how to show it.
 * Deletion runs as a coroutine on the caller's scope through the view model.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.theme.IxdevanColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// MeterDetailReadingRow — قراءة واحدة + زر حذف
@Composable
fun MeterDetailReadingRow(
    reading: ReadingEntity,
    scope: CoroutineScope,
    viewModel: IxdevanViewModel,
    meter: MeterEntity,
    colors: IxdevanColors,
    fullscreenPhotoUri: MutableState<String?>
) {
    // SpaceBetween keeps the thumbnail and the delete button pushed to the end of the row.
    Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        // weight(1f) gives the text column all width left after the fixed 48dp image and the icon
        // button, so long numbers shrink the text area instead of the controls.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The unit label comes from the passed meter's type, not from the reading, so the
            // caller must pass the matching meter.
            Text("${ExportManager.formatNumber(reading.value)} ${meter.type.unitAr}", color = colors.textPrimary, style = MaterialTheme.typography.titleLarge)
            Text("الاستهلاك: ${ExportManager.formatNumber(reading.consumption)} ${meter.type.unitAr} • التكلفة: ${ExportManager.formatNumber(reading.cost)}", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            Text("التاريخ: ${ExportManager.formatDate(reading.date)}", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
        }
        // Both null and blank paths skip the image entirely, so readings without a photo leave no
        // empty 48dp slot.
        if (reading.photoPath != null && reading.photoPath.isNotBlank()) {
            AsyncImage(
                model = reading.photoPath,
                contentDescription = "صورة القراءة",
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)).clickable {
                    // The tap only stores the path; this composable never shows the fullscreen
                    // view itself.
                    fullscreenPhotoUri.value = reading.photoPath
                },
                contentScale = ContentScale.Crop
            )
        }
        // Each tap launches a new coroutine on the caller's scope, so repeated taps call
        // deleteReading once per tap.
        IconButton(onClick = { scope.launch { viewModel.deleteReading(reading) } }) {
            Icon(Icons.Default.Delete, contentDescription = null, tint = colors.textSecondary)
        }
    }
}
