/*
 * Builds the meter form for adding a meter by reading the property id from the route and giving
 * MeterFormScreen a back action and a way to open activation.
 */
package com.ixdevan.eaonye

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.MeterFormScreen

internal class AddMeterDestination(
    private val vm: IxdevanViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        // A missing arguments bundle or key gives an empty id, not null.
        val propId = backStack.arguments?.getString("propertyId") ?: ""
        // The meter id is null here, while the edit destination passes the route's meterId.
        MeterFormScreen(vm, propId, null, { nav.popBackStack() }, { nav.navigate("activation") })
    }
}
