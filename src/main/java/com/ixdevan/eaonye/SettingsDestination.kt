/*
 * Hosts SettingsScreen in the navigation graph, with one callback to go back and one to open
 * activation.
 */
package com.ixdevan.eaonye

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.SettingsScreen

internal class SettingsDestination(
    private val vm: IxdevanViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The second callback keeps settings on the back stack beneath the activation entry it
        // pushes.
        SettingsScreen(vm, { nav.popBackStack() }, { nav.navigate("activation") })
    }
}
