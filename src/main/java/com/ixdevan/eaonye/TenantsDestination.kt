/*
 * Shows the tenants screen as a navigation destination, passing it the view model given at
 * construction.
 */
package com.ixdevan.eaonye

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.TenantsScreen

// ── TenantsDestination ────────────────────────────────────────────────────────

internal class TenantsDestination(
    private val vm: IxdevanViewModel,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Back pops this entry instead of navigating to a named route, so it returns to whichever
        // screen pushed "tenants".
        TenantsScreen(vm = vm, onBack = { nav.popBackStack() })
    }
}
