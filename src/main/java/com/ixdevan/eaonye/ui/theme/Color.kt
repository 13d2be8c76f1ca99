/*
 * Top-level Compose color constants in two parallel sets, light and dark, where each name in one
 * set has a counterpart with the same suffix in the other.
 */
package com.ixdevan.eaonye.ui.theme

import androidx.compose.ui.graphics.Color

// ── Light palette ──────────────────────────────────────────────────────────

val LightBackground       = Color(0xFFFAF9F6)
/**
 * Each literal is a 32-bit ARGB value whose leading FF byte makes the color fully opaque.
 */
val LightCardSurface      = Color(0xFFFFFFFF)
val LightPrimaryCoral     = Color(0xFFE11D48)
val LightWaterCyan        = Color(0xFF0284C7)
val LightElectricityAmber = Color(0xFFD97706)
val LightTextPrimary      = Color(0xFF1C1917)
val LightTextSecondary    = Color(0xFF57534E)
val LightBorder           = Color(0xFFE7E5E4)
val LightError            = Color(0xFFDC2626)
/**
 * Light warning reuses the amber constant instead of its own literal, so editing amber changes
 * both.
 */
val LightWarning          = LightElectricityAmber

// ── Dark palette ───────────────────────────────────────────────────────────

val DarkBackground        = Color(0xFF1C1917)
val DarkCardSurface       = Color(0xFF292524)
val DarkPrimaryCoral      = Color(0xFFF43F5E)
val DarkWaterCyan         = Color(0xFF38BDF8)
val DarkElectricityAmber  = Color(0xFFEAB308)
val DarkTextPrimary       = Color(0xFFFAFAF9)
val DarkTextSecondary     = Color(0xFFD6D3D1)
val DarkBorder            = Color(0xFF44403C)
val DarkError             = Color(0xFFF87171)
val DarkWarning           = Color(0xFFFBBF24)
