/*
 * Builds the home screen: a navigation drawer around a scaffold whose body shows the workspace
 * switch, the banner, search and filter controls, property cards and a paged list of meter cards.
 * HomeScreen collects the view model's flows, works out each meter's balance from its readings and
 * payments, and filters the meters by search text, type and status. It passes the results, along
 * with the mutable filter and page-limit states, to HomeScreenInnerContent, which lays out the
 * item composables defined here. Those items write the same states they are given, so a keystroke,
 * chip tap or load-more tap recomposes HomeScreen and reruns the filter.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.MeterEntity
import com.ixdevan.eaonye.data.local.MeterType
import com.ixdevan.eaonye.data.local.PropertyEntity
import com.ixdevan.eaonye.data.local.ReadingEntity
import com.ixdevan.eaonye.data.local.WorkspaceEntity
import com.ixdevan.eaonye.data.prefs.AppPreferences
import com.ixdevan.eaonye.domain.ConsumptionCalculator
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.domain.MeterBalanceSummary
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.DialogErrorBanner
import com.ixdevan.eaonye.ui.components.IxdevanFilterChip
import com.ixdevan.eaonye.ui.components.IxdevanOutlinedButton
import com.ixdevan.eaonye.ui.components.IxdevanTextField
import com.ixdevan.eaonye.ui.components.IxdevanTopAppBar
import com.ixdevan.eaonye.ui.components.PaginationFooter
import com.ixdevan.eaonye.ui.theme.IxdevanColors
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors
import kotlinx.coroutines.launch

/** Home: the drawer, the workspace switch, properties and the filtered, paged meters. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    vm: IxdevanViewModel,
    onAddProperty: () -> Unit,
    onAddMeter: (String) -> Unit,
    onMeterClick: (String) -> Unit,
    onTenants: () -> Unit,
    onTrash: () -> Unit,
    onTeam: () -> Unit,
    onActivation: () -> Unit,
    onSettings: () -> Unit,
) {
    val colors = LocalIxdevanColors.current
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // themeMode, banner, properties and readings stay as State objects, so the composables that
    // read .value subscribe to them. readings is still read here as a memo key, so its changes
    // also recompose HomeScreen.
    val themeMode = vm.themeMode.collectAsState()
    val activeWsId by vm.activeWorkspaceId.collectAsState()
    val workspaces by vm.workspaces.collectAsState()
    val banner = vm.globalBannerMessage.collectAsState()
    val properties = vm.properties.collectAsState()
    val meters by vm.meters.collectAsState()
    val readings = vm.readings.collectAsState()
    val payments by vm.payments.collectAsState()

    // Search, filter and page state is remembered but not saved. It starts over (empty query, no
    // filters, 20 meters) whenever HomeScreen re-enters composition or the activity is recreated.
    val searchQuery = remember { mutableStateOf("") }
    val typeFilter = remember { mutableStateOf<MeterType?>(null) }
    val statusFilter = remember { mutableStateOf(StatusFilter.ALL) }
    // Grows by 20 per load-more tap in MetersPaginationItem; changing the search or the filters
    // does not reset it here.
    val visibleMeterLimit = remember { mutableIntStateOf(20) }

    // Maps each meter id to its balance and is recomputed only when meters, readings or payments
    // change. Each meter scans the whole readings and payments lists, so 10 meters and 500
    // readings mean 5,000 reading checks.
    val meterBalances = remember(meters, readings.value, payments) {
        // associate keeps one entry per id; if two meters shared an id, the later one's balance
        // would win.
        meters.associate { m ->
            m.id to ConsumptionCalculator.calculateBalance(
                readings.value.filter { it.meterId == m.id },
                payments.filter { it.meterId == m.id },
            )
        }
    }
    // The keys include the states' current values, so any change to search, type or status reruns
    // the filter; the result keeps the order of meters.
    val filteredMeters = remember(meters, meterBalances, searchQuery.value, typeFilter.value, statusFilter.value) {
        val q = searchQuery.value.trim()
        // A meter counts as owing when its remaining balance exceeds 0.005, so a leftover of 0.004
        // counts as paid, and a meter with no balance entry also counts as paid. The trimmed query
        // matches name, number or location case-insensitively: "a1" matches number "A12", and a
        // blank query matches every meter.
        meters.filter { m ->
            val hasRemaining = (meterBalances[m.id]?.remaining ?: 0.0) > 0.005
            (q.isEmpty() || listOf(m.name, m.meterNumber, m.location).any { it.contains(q, ignoreCase = true) }) &&
                (typeFilter.value == null || m.type == typeFilter.value) &&
                when (statusFilter.value) {
                    StatusFilter.ALL -> true
                    StatusFilter.HAS_REMAINING -> hasRemaining
                    // Anything at or below 0.005, including a negative remaining, lands in PAID.
                    StatusFilter.PAID -> !hasRemaining
                }
        }
    }

    // Keyed on Unit, so the effect is set up once when HomeScreen enters composition.
    // HomeScreenDisposer builds the result whose dispose step runs when the screen leaves.
    DisposableEffect(Unit) { HomeScreenDisposer(focusManager, keyboard) }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(drawerContainerColor = colors.cardSurface) {
                // The drawer content gets the same scope and drawerState as the menu button, plus
                // themeMode still unread.
                HomeScreenDrawerContent(scope, drawerState, onTenants, onTeam, onActivation, onTrash, onSettings, colors, vm, themeMode)
            }
        },
    ) {
        // DrawerState.open suspends while the drawer animates, so the menu button launches it in
        // scope. The body passes whether the personal workspace is active and the first
        // non-personal workspace, which is null when there is none. HomeScreenInnerContent returns
        // a function of the padding, which is called at once with innerPadding.
        Scaffold(
            topBar = {
                IxdevanTopAppBar(
                    title = { HomeScreenTitle(colors) },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            Icon(Icons.Filled.Menu, contentDescription = "القائمة", tint = colors.onPrimary)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.primary),
                )
            },
            containerColor = colors.background,
        ) { innerPadding ->
            HomeScreenInnerContent(
                colors, activeWsId == AppPreferences.PERSONAL_WORKSPACE_ID, workspaces.firstOrNull { !it.isPersonal },
                focusManager, keyboard, vm, banner, properties, onAddProperty, onAddMeter, filteredMeters, meterBalances,
                readings, onMeterClick, searchQuery, typeFilter, statusFilter, visibleMeterLimit,
            )(innerPadding)
        }
    }
}

/** Personal or managed workspace, and the active one's plan and reading credits. */
@Composable
internal fun HomeModeSwitcherItem(
    isPersonal: Boolean,
    managedWs: WorkspaceEntity?,
    focusManager: FocusManager,
    keyboard: SoftwareKeyboardController?,
    vm: IxdevanViewModel,
) {
    val colors = LocalIxdevanColors.current
    val workspaces by vm.workspaces.collectAsState()
    // The plan line follows the first workspace whose isPersonal matches the selected mode. With
    // several managed workspaces only the first one's plan shows, and with no match the line is
    // left out.
    val active = workspaces.firstOrNull { it.isPersonal == isPersonal }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip clears focus and hides the keyboard before switching mode, so a focused
            // search field does not keep the keyboard up; keyboard is null when no controller is
            // available.
            IxdevanFilterChip(isPersonal, { focusManager.clearFocus(); keyboard?.hide(); vm.selectPersonalMode() }, { Text("حسابي الشخصي") })
            IxdevanFilterChip(!isPersonal, { focusManager.clearFocus(); keyboard?.hide(); vm.selectManagedWorkspace() }, {
                Text(managedWs?.name ?: "مساحة العقار الرئيسية")
            })
        }
        active?.let {
            Text("الباقة: ${it.planType.labelAr} • رصيد القراءات: ${it.readingCredits}", color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun HomeBannerItem(vm: IxdevanViewModel, banner: State<String?>) {
    // Reading banner.value here keeps banner recomposition inside this item; dismissing hands the
    // clearing to the view model.
    DialogErrorBanner(banner.value) { vm.clearBanner() }
}

@Composable
internal fun HomeSearchItem(searchQuery: MutableState<String>) {
    // Every keystroke writes searchQuery, which keys the meter filter in HomeScreen, so the list
    // refilters as the user types.
    IxdevanTextField(searchQuery.value, { searchQuery.value = it }, Modifier.fillMaxWidth(),
        { Text("بحث بالاسم أو الرقم أو الموقع") }, singleLine = true)
}

@Composable
internal fun LazyItemScope.HomeFiltersItem(typeFilter: MutableState<MeterType?>, statusFilter: MutableState<StatusFilter>) {
    // HomeFilterChips receives the same states that key the meter filter in HomeScreen.
    HomeFilterChips(typeFilter, statusFilter)
}

internal fun HomeScreenStatusFilterLabel(filter: StatusFilter): String = filter.labelAr

@Composable
internal fun HomePropertiesHeaderItem(colors: IxdevanColors, onAddProperty: () -> Unit, properties: State<List<PropertyEntity>>) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text("العقارات (${properties.value.size})", color = colors.textPrimary, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium)
        TextButton(onClick = onAddProperty) { Text("إضافة عقار", color = colors.primary) }
    }
}

@Composable
internal fun PropertyItemContent(property: PropertyEntity, colors: IxdevanColors, onAddMeter: (String) -> Unit, vm: IxdevanViewModel) {
    // This scope belongs to the card's composition, so a delete still running when the card leaves
    // composition is cancelled.
    val scope = rememberCoroutineScope()
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = colors.cardSurface, border = BorderStroke(1.dp, colors.border)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(property.name, color = colors.textPrimary, fontWeight = FontWeight.Bold)
                // Blank parts are dropped before joining, so a property with no address shows only
                // its type label, with no trailing separator.
                Text(listOf(property.type.labelAr, property.address).filter { it.isNotBlank() }.joinToString(" • "),
                    color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            IxdevanOutlinedButton(onClick = { onAddMeter(property.id) }) { Text("إضافة عداد") }
            // The soft delete goes straight to the repository, with no confirmation step in this
            // card.
            IconButton(onClick = { scope.launch { vm.repo.softDeleteProperty(property) } }) { DeleteIcon(colors) }
        }
    }
}

@Composable
internal fun MetersHeaderItem(filteredMeters: List<MeterEntity>, colors: IxdevanColors) {
    // Counts every meter that passed the filters, not only the page shown.
    Text("العدادات (${filteredMeters.size})", color = colors.textPrimary, fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium)
}

/** A meter card in its type's colour: number, latest reading and remaining; opens the meter. */
@Composable
internal fun MeterItemContent(
    meter: MeterEntity,
    summary: MeterBalanceSummary?,
    colors: IxdevanColors,
    onOpenMeter: (String) -> Unit,
    readings: List<ReadingEntity>,
) {
    val accent = if (meter.type == MeterType.WATER) colors.water else colors.electricity
    // The first reading in the list for this meter is taken as the latest, so the result depends
    // on the order of the readings list. With no readings, the meter's initial reading is shown.
    val latest = readings.firstOrNull { it.meterId == meter.id }?.value ?: meter.initialReading
    Surface(
        Modifier.fillMaxWidth().clickable { onOpenMeter(meter.id) },
        shape = RoundedCornerShape(22.dp), color = colors.cardSurface, border = BorderStroke(1.5.dp, accent),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("${meter.name} • ${meter.type.labelAr}", color = accent, fontWeight = FontWeight.Bold)
            Text("رقم: ${meter.meterNumber.ifBlank { "—" }} • آخر قراءة: ${ExportManager.formatNumber(latest)} ${meter.type.unitAr}",
                color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            // A meter with no balance summary shows 0 remaining.
            Text("المتبقّي: ${ExportManager.formatNumber(summary?.remaining ?: 0.0)}", color = colors.textPrimary,
                style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
internal fun MetersPaginationItem(pagedMeters: List<MeterEntity>, filteredMeters: List<MeterEntity>, visibleMeterLimit: MutableIntState) {
    // Each tap raises the limit by 20, for example from 20 to 40. The footer compares how many
    // meters are shown with how many passed the filters.
    PaginationFooter(pagedMeters.size, filteredMeters.size) { visibleMeterLimit.intValue += 20 }
}
