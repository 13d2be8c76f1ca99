/*
 * Renders the reading-entry screen for one meter, taking the meter id from the current back-stack
 * entry. Back pops this entry, and the activation callback pushes the activation route on top of
 * it.
 */
package com.ixdevan.eaonye

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.screens.RecordReadingScreen

// ── RecordReadingDestination ──────────────────────────────────────────────────

internal class RecordReadingDestination(
    private val vm: IxdevanViewModel,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing arguments bundle or meterId key gives an empty string rather than null, so the
        // screen always receives a non-null id.
        val meterId = backStackEntry.arguments?.getString("meterId") ?: ""
        RecordReadingScreen(
            vm         = vm,
            meterId    = meterId,
            onBack     = { nav.popBackStack() },
            onGoToActivation = { nav.navigate("activation") }
        )
    }
}
