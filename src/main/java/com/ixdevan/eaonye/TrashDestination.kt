/*
 * Shows the trash screen as a navigation destination, passing it the view model given at
 * construction.
 */
package com.ixdevan.eaonye

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.TrashScreen

// ── TrashDestination ──────────────────────────────────────────────────────────

internal class TrashDestination(
    private val vm: IxdevanViewModel,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Neither argument is read here. Back only pops the nav controller's stack, so this
        // destination never names a route of its own.
        TrashScreen(vm = vm, onBack = { nav.popBackStack() })
    }
}
