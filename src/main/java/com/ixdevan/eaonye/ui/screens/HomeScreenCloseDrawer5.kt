/*
 * Closes the supplied drawer state; the call suspends until closing completes.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.material3.DrawerState

private suspend fun homeScreenCloseDrawer5(drawerState: DrawerState) {
	drawerState.close()
}
