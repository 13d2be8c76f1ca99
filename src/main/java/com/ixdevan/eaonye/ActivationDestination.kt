/*
 * Wraps ActivationScreen as a navigation destination that the nav host calls like a function,
 * holding the shared view model and controller.
 */
package com.ixdevan.eaonye

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.ActivationScreen

internal class ActivationDestination(
    private val vm: IxdevanViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The callback pops the top entry, which returns to whichever form pushed the activation
        // route.
        ActivationScreen(vm) { nav.popBackStack() }
    }
}
