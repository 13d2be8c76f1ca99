/*
 * Builds the app theme from one set of color constants: two custom palettes, two matching Material
 * color schemes, and a composable that picks one palette and one scheme per theme mode and
 * provides both to its content. IxdevanTheme turns the mode into a dark flag, selects the matching
 * palette and scheme, colors the system bars in a side effect, then wraps content in a
 * CompositionLocalProvider and MaterialTheme. Custom components read LocalIxdevanColors while
 * Material components read the scheme, so a color change has to be made in both places to keep
 * them in step. Layout direction inside the theme is always right-to-left.
 */
package com.ixdevan.eaonye.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat

/**
 * onPrimary matches the light Material scheme's onPrimary, so custom and Material buttons share
 * text color.
 */
val LightIxdevanColors = IxdevanColors(
  background = LightBackground,
  cardSurface = LightCardSurface,
  primary = LightPrimaryCoral,
  onPrimary = LightCardSurface,
  water = LightWaterCyan,
  electricity = LightElectricityAmber,
  textPrimary = LightTextPrimary,
  textSecondary = LightTextSecondary,
  border = LightBorder,
  error = LightError,
  warning = LightWarning,
  gold = LightWarning,
  isDark = false,
)

/**
 * onPrimary matches the dark Material scheme's onPrimary, the dark background on coral.
 */
val DarkIxdevanColors = IxdevanColors(
  background = DarkBackground,
  cardSurface = DarkCardSurface,
  primary = DarkPrimaryCoral,
  onPrimary = DarkBackground,
  water = DarkWaterCyan,
  electricity = DarkElectricityAmber,
  textPrimary = DarkTextPrimary,
  textSecondary = DarkTextSecondary,
  border = DarkBorder,
  error = DarkError,
  warning = DarkWarning,
  gold = DarkWarning,
  isDark = true,
)

/**
 * Content outside IxdevanTheme falls back to the light palette.
 */
val LocalIxdevanColors = staticCompositionLocalOf { LightIxdevanColors }

/**
 * Every Material role maps to a palette constant, and all container and surface-container roles
 * reuse the card surface or background. surfaceTint equals the surface color, so tonal elevation
 * adds no tint.
 */
private val MaterialLightScheme = lightColorScheme(
  primary = LightPrimaryCoral,
  onPrimary = LightCardSurface,
  primaryContainer = LightCardSurface,
  onPrimaryContainer = LightPrimaryCoral,
  inversePrimary = DarkPrimaryCoral,
  secondary = LightWaterCyan,
  onSecondary = LightCardSurface,
  secondaryContainer = LightCardSurface,
  onSecondaryContainer = LightWaterCyan,
  tertiary = LightElectricityAmber,
  onTertiary = LightTextPrimary,
  tertiaryContainer = LightCardSurface,
  onTertiaryContainer = LightElectricityAmber,
  background = LightBackground,
  onBackground = LightTextPrimary,
  surface = LightCardSurface,
  onSurface = LightTextPrimary,
  surfaceVariant = LightBackground,
  onSurfaceVariant = LightTextSecondary,
  surfaceTint = LightCardSurface,
  inverseSurface = DarkCardSurface,
  inverseOnSurface = DarkTextPrimary,
  outline = LightBorder,
  outlineVariant = LightBorder,
  error = LightError,
  onError = LightCardSurface,
  errorContainer = LightCardSurface,
  onErrorContainer = LightError,
  scrim = DarkBackground,
  surfaceBright = LightCardSurface,
  surfaceDim = LightBackground,
  surfaceContainer = LightCardSurface,
  surfaceContainerHigh = LightCardSurface,
  surfaceContainerHighest = LightCardSurface,
  surfaceContainerLow = LightCardSurface,
  surfaceContainerLowest = LightBackground,
)

/**
 * Mirrors the light scheme. The "on" colors of colored roles use the dark background, and the
 * inverse roles point at light constants.
 */
private val MaterialDarkScheme = darkColorScheme(
  primary = DarkPrimaryCoral,
  onPrimary = DarkBackground,
  primaryContainer = DarkCardSurface,
  onPrimaryContainer = DarkPrimaryCoral,
  inversePrimary = LightPrimaryCoral,
  secondary = DarkWaterCyan,
  onSecondary = DarkBackground,
  secondaryContainer = DarkCardSurface,
  onSecondaryContainer = DarkWaterCyan,
  tertiary = DarkElectricityAmber,
  onTertiary = DarkBackground,
  tertiaryContainer = DarkCardSurface,
  onTertiaryContainer = DarkElectricityAmber,
  background = DarkBackground,
  onBackground = DarkTextPrimary,
  surface = DarkCardSurface,
  onSurface = DarkTextPrimary,
  surfaceVariant = DarkBackground,
  onSurfaceVariant = DarkTextSecondary,
  surfaceTint = DarkCardSurface,
  inverseSurface = LightCardSurface,
  inverseOnSurface = LightTextPrimary,
  outline = DarkBorder,
  outlineVariant = DarkBorder,
  error = DarkError,
  onError = DarkBackground,
  errorContainer = DarkCardSurface,
  onErrorContainer = DarkError,
  scrim = DarkBackground,
  surfaceBright = DarkCardSurface,
  surfaceDim = DarkBackground,
  surfaceContainer = DarkCardSurface,
  surfaceContainerHigh = DarkCardSurface,
  surfaceContainerHighest = DarkCardSurface,
  surfaceContainerLow = DarkCardSurface,
  surfaceContainerLowest = DarkBackground,
)

@Composable
fun IxdevanTheme(
  themeMode: ThemeMode = ThemeMode.SYSTEM,
  content: @Composable () -> Unit,
) {
  // Only SYSTEM depends on the device. It reads the current configuration, so a system dark-mode
  // switch recomposes with the other palette.
  val darkTheme = when (themeMode) {
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
  }

  // Both choices come from the same flag, so custom and Material colors always belong to the same
  // mode.
  val extendedColors = if (darkTheme) DarkIxdevanColors else LightIxdevanColors
  val materialScheme = if (darkTheme) MaterialDarkScheme else MaterialLightScheme

  // The host view is needed to reach the window and its insets controller.
  val view = LocalView.current
  // Edit mode is true in layout previews, which have no real window to style.
  if (!view.isInEditMode) {
    // Adjust system bars to match current theme.
    SideEffect {
      // If the view's context is not directly an Activity, the bars are left untouched.
      val window = (view.context as? Activity)?.window ?: return@SideEffect
      window.statusBarColor = extendedColors.background.toArgb()
      // Below API 27 the navigation bar uses the dark background in both modes, so only the status
      // bar follows the theme there.
      @Suppress("DEPRECATION")
      window.navigationBarColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
        DarkBackground.toArgb()
      } else {
        extendedColors.background.toArgb()
      }
      // The insets controller sets the icon contrast on the bars colored above.
      val insetsController = WindowCompat.getInsetsController(window, view)
      // A light theme asks for dark icons. For example, LIGHT gives darkTheme false, so this is
      // set to true.
      insetsController.isAppearanceLightStatusBars = !darkTheme
      insetsController.isAppearanceLightNavigationBars = !darkTheme
    }
  }

  // RTL applies to all content, so start-aligned layouts begin at the right edge.
  CompositionLocalProvider(
    LocalIxdevanColors provides extendedColors,
    LocalLayoutDirection provides LayoutDirection.Rtl,
  ) {
    // Material components get the scheme, IxdevanTypography, and corner radii rising from 8dp to
    // 28dp.
    MaterialTheme(
      colorScheme = materialScheme,
      typography = IxdevanTypography,
      shapes = Shapes(
        extraSmall = RoundedCornerShape(8.dp),
        small = RoundedCornerShape(12.dp),
        medium = RoundedCornerShape(18.dp),
        large = RoundedCornerShape(24.dp),
        extraLarge = RoundedCornerShape(28.dp),
      ),
      content = content,
    )
  }
}
