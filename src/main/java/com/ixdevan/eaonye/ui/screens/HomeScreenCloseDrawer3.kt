/*
 * Suspends the calling coroutine while the passed drawer animates to its closed state.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.material3.DrawerState

private suspend fun homeScreenCloseDrawer3(drawerState: DrawerState) {
	drawerState.close()
}
