/*
 * Renders the home screen as a single lazy list built entirely from the state and callbacks
 * supplied at construction. Fixed rows (mode switcher, optional banner, search, filters, section
 * headers, pagination) are interleaved with one row per property and one row per visible meter.
 * The search, type, status and page-limit holders are handed as mutable state to their rows.
 * Meters arrive already filtered; this class only caps them by visibleMeterLimit. Calling the
 * instance as a function with the scaffold padding emits the list.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.WorkspaceEntity
import com.ixdevan.eaonye.domain.MeterBalanceSummary
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.theme.IxdevanColors

// ── Content inside HomeScreen's LazyColumn ─────────

internal class HomeScreenInnerContent(
    private val colors: IxdevanColors,
    private val isPersonal: Boolean,
    private val managedWs: WorkspaceEntity?,
    private val focusManager: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
    private val vm: IxdevanViewModel,
    private val banner: State<String?>,
    private val properties: State<List<PropertyEntity>>,
    private val onAddProperty: () -> Unit,
    private val onAddMeter: (String) -> Unit,
    private val filteredMeters: List<MeterEntity>,
    private val meterBalances: Map<String, MeterBalanceSummary>,
    private val readings: State<List<ReadingEntity>>,
    private val onOpenMeter: (String) -> Unit,
    private val searchQuery: MutableState<String>,
    private val typeFilter: MutableState<MeterType?>,
    private val statusFilter: MutableState<StatusFilter>,
    private val visibleMeterLimit: MutableIntState,
) {
    /**
     * Invoked like a function, e.g. content(padding), so the scaffold's inner padding is applied
     * before the list's own content padding.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The 96dp bottom content padding, against 18dp on the other sides, leaves extra space
        // below the last item.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(colors.background),
            contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 18.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Every row has a stable string key, so Compose can keep item state when rows are
            // inserted or removed. Property and meter keys carry different prefixes, so equal ids
            // in the two lists never collide.
            item(key = "home-mode-switcher") { HomeModeSwitcherItem(isPersonal, managedWs, focusManager, keyboard, vm) }
            // The banner row exists only when the message is non-null and non-blank.
            if (!banner.value.isNullOrBlank()) {
                item(key = "home-banner") { HomeBannerItem(vm, banner) }
            }
            item(key = "home-search") { HomeSearchItem(searchQuery) }
            item(key = "home-filters") { HomeFiltersItem(typeFilter, statusFilter) }
            item(key = "home-properties-header") { HomePropertiesHeaderItem(colors, onAddProperty, properties) }
            items(properties.value, key = { "property-${it.id}" }) {
                PropertyItemContent(it, colors, onAddMeter, vm)
            }
            // The header gets the full filtered list rather than the paged slice.
            item(key = "home-meters-header") { MetersHeaderItem(filteredMeters, colors) }
            // With 45 filtered meters and a limit of 20, only the first 20 render. When the limit
            // exceeds the list size, take returns every meter. A limit of zero shows none.
            val pagedMeters = filteredMeters.take(visibleMeterLimit.intValue)
            // A meter missing from meterBalances gets a null summary, and every meter row receives
            // the complete readings list.
            items(
                pagedMeters,
                key = { "meter-${it.id}" },
            ) { meter ->
                MeterItemContent(
                    meter = meter,
                    summary = meterBalances[meter.id],
                    colors = colors,
                    onOpenMeter = onOpenMeter,
                    readings = readings.value,
                )
            }
            // The pagination row gets the slice, the full list and the mutable limit, so it can
            // compare the two counts and change the limit.
            item(key = "home-meters-pagination") {
                MetersPaginationItem(
                    pagedMeters = pagedMeters,
                    filteredMeters = filteredMeters,
                    visibleMeterLimit = visibleMeterLimit,
                )
            }
        }
    }
}
