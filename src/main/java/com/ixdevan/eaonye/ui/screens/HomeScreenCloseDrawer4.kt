/*
 * Animates the given drawer shut, resuming the caller once it is closed.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.material3.DrawerState

private suspend fun homeScreenCloseDrawer4(drawerState: DrawerState) {
	drawerState.close()
}
