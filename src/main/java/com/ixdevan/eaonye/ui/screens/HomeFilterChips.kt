/*
 * Renders two rows of filter chips that read and write caller-owned MutableState holders, so a
 * chip click updates the shared filter state and recomposes whatever reads it. The first row picks
 * a meter type, where null means all types, and the second row shows one chip per StatusFilter
 * entry.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixdevan.eaonye.R
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.ui.components.IxdevanFilterChip

/**
 * Takes the states themselves rather than values and callbacks, so each chip writes straight into
 * the caller's state.
 */
@Composable
internal fun LazyItemScope.HomeFilterChips(
    typeFilter: MutableState<MeterType?>,
    statusFilter: MutableState<StatusFilter>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Selected only while the type filter is null, and clicking it clears any chosen type.
            IxdevanFilterChip(
                selected = typeFilter.value == null,
                onClick = { typeFilter.value = null },
                label = { Text(stringResource(R.string.filter_all_types)) },
            )
            // Selection is by equality, so in the type row exactly one chip is highlighted for any
            // state value.
            IxdevanFilterChip(
                selected = typeFilter.value == MeterType.WATER,
                onClick = { typeFilter.value = MeterType.WATER },
                label = { Text(stringResource(R.string.filter_type_water)) },
            )
            IxdevanFilterChip(
                selected = typeFilter.value == MeterType.ELECTRICITY,
                onClick = { typeFilter.value = MeterType.ELECTRICITY },
                label = { Text(stringResource(R.string.filter_type_electricity)) },
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Follows the entries' declaration order, so each StatusFilter value gets a chip, and
            // exactly one is selected because the state is never null.
            StatusFilter.entries.forEach { filter ->
                IxdevanFilterChip(
                    selected = statusFilter.value == filter,
                    onClick = { statusFilter.value = filter },
                    label = { Text(HomeScreenStatusFilterLabel(filter)) },
                )
            }
        }
    }
}  // fun HomeFilterChips
