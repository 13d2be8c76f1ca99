/*
 * Builds the same meter form as the add destination, but also reads a meter id from the route, so
 * the form gets both ids.
 */
package com.ixdevan.eaonye

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.MeterFormScreen

internal class EditMeterDestination(
    private val vm: IxdevanViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        val propId = backStack.arguments?.getString("propertyId") ?: ""
        // Unlike propertyId, this has no fallback, so a missing meterId reaches the form as null,
        // the same value the add destination passes.
        val meterId = backStack.arguments?.getString("meterId")
        // The second callback pushes activation on top of this entry, so popping there comes back
        // to the form.
        MeterFormScreen(vm, propId, meterId, { nav.popBackStack() }, { nav.navigate("activation") })
    }
}
