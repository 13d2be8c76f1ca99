package com.ixdevan.eaonye.ui.screens

import androidx.compose.runtime.Composable
import com.ixdevan.eaonye.ui.IxdevanViewModel

@Composable
fun TeamPermissionsScreen(vm: IxdevanViewModel, onBack: () -> Unit, onGoToActivation: () -> Unit) {}

@Composable
internal fun PermissionToggle(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {}
