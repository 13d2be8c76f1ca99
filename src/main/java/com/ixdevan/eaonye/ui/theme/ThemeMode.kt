package com.ixdevan.eaonye.ui.theme

/**
 * IxdevanTheme supports light, dark and system modes.
 */
enum class ThemeMode { LIGHT, DARK, SYSTEM }
