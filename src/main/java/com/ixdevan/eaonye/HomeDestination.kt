/*
 * Renders the home screen as a navigation destination, using the view model and nav controller it
 * was built with. Each HomeScreen callback pushes a route string. Callbacks that carry an id
 * append it as a path segment, so meter id 42 opens "meter/42".
 */
package com.ixdevan.eaonye

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.HomeScreen

// ── HomeDestination ───────────────────────────────────────────────────────────

internal class HomeDestination(
    private val vm: IxdevanViewModel,
    private val nav: NavHostController
) {
    /**
     * Neither the animation scope nor the back-stack entry is read here, since the home screen
     * takes no route arguments.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        HomeScreen(
            vm          = vm,
            onAddProperty = { nav.navigate("add_property") },
            onAddMeter    = { propId -> nav.navigate("add_meter/$propId") },
            onMeterClick  = { meterId -> nav.navigate("meter/$meterId") },
            onTenants     = { nav.navigate("tenants") },
            onTrash       = { nav.navigate("trash") },
            onTeam        = { nav.navigate("team") },
            onActivation  = { nav.navigate("activation") },
            onSettings    = { nav.navigate("settings") }
        )
    }
}
