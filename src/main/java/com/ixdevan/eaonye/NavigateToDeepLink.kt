package com.ixdevan.eaonye

import androidx.navigation.NavHostController

/**
 * If a deep-link meterId was provided, navigate to the RecordReading screen.
 */
internal fun navigateToDeepLink(deepLinkMeterId: String?, nav: NavHostController) {
    // Null, empty and whitespace-only IDs are skipped, so no half-formed route is navigated to.
    if (!deepLinkMeterId.isNullOrBlank()) {
        nav.navigate("record_reading/$deepLinkMeterId")
    }
}
