package com.ixdevan.eaonye.ui.theme

/**
 * IxdevanTheme پشتیبانی از حالت‌های روشن، تاریک و سیستم را فراهم می‌کند.
 */

enum class ThemeMode { LIGHT, DARK, SYSTEM }
