package com.ixdevan.eaonye

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.MeterDetailScreen

/**
 * The app's navigation graph. Every route the destinations navigate to is declared here, and a
 * launch intent's meter id opens its record-reading screen once the graph is set.
 */
@Composable
fun AppNavigation(deepLinkMeterId: String?) {
    val vm: IxdevanViewModel = viewModel()
    val nav = rememberNavController()
    NavHost(navController = nav, startDestination = "home") {
        composable("home") { HomeDestination(vm, nav)(this, it) }
        composable("add_property") { PropertyFormDestination(vm, nav)(this, it) }
        composable("add_meter/{propertyId}") { AddMeterDestination(vm, nav)(this, it) }
        composable("edit_meter/{propertyId}/{meterId}") { EditMeterDestination(vm, nav)(this, it) }
        composable("meter/{meterId}") { entry ->
            MeterDetailScreen(
                vm = vm,
                meterId = entry.arguments?.getString("meterId") ?: "",
                onBack = { nav.popBackStack() },
                onEditMeter = { propertyId, meterId -> nav.navigate("edit_meter/$propertyId/$meterId") },
                onRecordReading = { meterId -> nav.navigate("record_reading/$meterId") },
            )
        }
        composable("record_reading/{meterId}") { RecordReadingDestination(vm, nav)(this, it) }
        composable("tenants") { TenantsDestination(vm, nav)(this, it) }
        composable("trash") { TrashDestination(vm, nav)(this, it) }
        composable("team") { TeamPermissionsDestination(vm, nav)(this, it) }
        composable("activation") { ActivationDestination(vm, nav)(this, it) }
        composable("settings") { SettingsDestination(vm, nav)(this, it) }
    }
    LaunchedEffect(deepLinkMeterId) { navigateToDeepLink(deepLinkMeterId, nav) }
}
