/*
 * Builds the contents of a navigation drawer inside the caller's ColumnScope. It shows a padded
 * header with text and a theme-mode picker, followed by five navigation entries. The picker reads
 * the current mode from the passed State and sends changes back through the view model's
 * setThemeMode, so its selection follows whatever the model publishes. Each entry launches a
 * coroutine on the given scope to close the drawer, then calls its own callback without waiting
 * for the close to finish.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.ThemeModeSelector
import com.ixdevan.eaonye.ui.theme.IxdevanColors
import com.ixdevan.eaonye.ui.theme.ThemeMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The scope is needed because DrawerState.close is a suspend call and onClick handlers are not
 * coroutines.
 */
@Composable
internal fun ColumnScope.HomeScreenDrawerContent(
    scope: CoroutineScope,
    drawerState: DrawerState,
    onOpenTenants: () -> Unit,
    onOpenTeam: () -> Unit,
    onOpenActivation: () -> Unit,
    onOpenTrash: () -> Unit,
    onOpenSettings: () -> Unit,
    colors: IxdevanColors,
    model: IxdevanViewModel,
    themeMode: State<ThemeMode>
) {
    // Only the header block gets the 16 dp padding; the drawer items sit outside this inner
    // Column, directly in the receiver scope.
    Column(Modifier.padding(16.dp)) {
        Text(
            "عداداتي",
            style = MaterialTheme.typography.headlineMedium,
            color = colors.primary
        )
        Text(
            "إدارة عدادات الماء والكهرباء",
            style = MaterialTheme.typography.bodySmall,
            color = colors.textSecondary
        )
        Spacer(Modifier.height(16.dp))
        Text("المظهر", style = MaterialTheme.typography.labelLarge, color = colors.textPrimary)
        Spacer(Modifier.height(8.dp))
        // Reading themeMode.value during composition subscribes this function to the state, so it
        // recomposes when the model changes the mode.
        ThemeModeSelector(
            themeMode.value,
            { model.setThemeMode(it) }
        )
        Spacer(Modifier.height(16.dp))
    }
    // Selected is false for every item, so no entry is ever highlighted. Because launch returns at
    // once, onOpenTenants runs while the drawer is still animating closed; the other four items
    // follow the same pattern.
    NavigationDrawerItem(
        icon = { Text("🏠") },
        label = { Text("المستأجرين") },
        selected = false,
        onClick = { scope.launch { drawerState.close() }; onOpenTenants() }
    )
    NavigationDrawerItem(
        icon = { Text("👥") },
        label = { Text("الفريق") },
        selected = false,
        onClick = { scope.launch { drawerState.close() }; onOpenTeam() }
    )
    NavigationDrawerItem(
        icon = { Text("🔑") },
        label = { Text("التفعيل") },
        selected = false,
        onClick = { scope.launch { drawerState.close() }; onOpenActivation() }
    )
    NavigationDrawerItem(
        icon = { Text("🗑️") },
        label = { Text("سلة المحذوفات") },
        selected = false,
        onClick = { scope.launch { drawerState.close() }; onOpenTrash() }
    )
    NavigationDrawerItem(
        icon = { Text("⚙️") },
        label = { Text("الإعدادات") },
        selected = false,
        onClick = { scope.launch { drawerState.close() }; onOpenSettings() }
    )
}
