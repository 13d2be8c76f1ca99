package com.ixdevan.eaonye.ui.screens

import androidx.compose.runtime.Composable
import com.ixdevan.eaonye.ui.IxdevanViewModel

@Composable
fun SettingsScreen(vm: IxdevanViewModel, onBack: () -> Unit, onGoToActivation: () -> Unit) {}
