/*
 * Hosts TeamPermissionsScreen in the navigation graph, using the shared view model, with callbacks
 * to leave and to open activation.
 */
package com.ixdevan.eaonye

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.TeamPermissionsScreen

internal class TeamPermissionsDestination(
    private val vm: IxdevanViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // popBackStack removes only this entry; the activation route is pushed above it and
        // returns here when popped.
        TeamPermissionsScreen(vm, { nav.popBackStack() }, { nav.navigate("activation") })
    }
}
