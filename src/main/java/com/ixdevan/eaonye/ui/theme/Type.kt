/*
 * Defines a four-weight font family from bundled font resources and a Material 3 Typography that
 * applies that family to all fifteen text styles. Nine styles set their size, weight and line
 * height here. The other six copy the Material defaults and change only the font family.
 */
package com.ixdevan.eaonye.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.ixdevan.eaonye.R

/**
 * Each Font pairs a resource with a weight, so a style asking for Normal, Medium, SemiBold or Bold
 * gets the matching file. The styles below only set those four weights.
 */
val IbmPlexSansArabicFamily = FontFamily(
    Font(R.font.ibm_plex_sans_arabic_regular, FontWeight.Normal),
    Font(R.font.ibm_plex_sans_arabic_medium, FontWeight.Medium),
    Font(R.font.ibm_plex_sans_arabic_semibold, FontWeight.SemiBold),
    Font(R.font.ibm_plex_sans_arabic_bold, FontWeight.Bold)
)

/**
 * The explicit styles leave letterSpacing unspecified. The copied styles keep the default spacing,
 * size and weight from a fresh Typography(). Line heights are set in sp alongside the sizes, for
 * example bodyLarge at 15sp over 22sp. bodyMedium and labelLarge share 14sp over 20sp and differ
 * only by Normal against Medium weight.
 */
val IxdevanTypography = Typography(
    displayLarge = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 36.sp,
        lineHeight = 44.sp
    ),
    displayMedium = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 28.sp,
        lineHeight = 36.sp
    ),
    displaySmall = Typography().displaySmall.copy(
        fontFamily = IbmPlexSansArabicFamily
    ),
    headlineLarge = Typography().headlineLarge.copy(
        fontFamily = IbmPlexSansArabicFamily
    ),
    headlineMedium = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp,
        lineHeight = 30.sp
    ),
    headlineSmall = Typography().headlineSmall.copy(
        fontFamily = IbmPlexSansArabicFamily
    ),
    titleLarge = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 18.sp,
        lineHeight = 26.sp
    ),
    titleMedium = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        lineHeight = 24.sp
    ),
    titleSmall = Typography().titleSmall.copy(
        fontFamily = IbmPlexSansArabicFamily
    ),
    bodyLarge = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 15.sp,
        lineHeight = 22.sp
    ),
    bodyMedium = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp
    ),
    bodySmall = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        lineHeight = 18.sp
    ),
    labelLarge = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        lineHeight = 20.sp
    ),
    labelMedium = TextStyle(
        fontFamily = IbmPlexSansArabicFamily,
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        lineHeight = 16.sp
    ),
    labelSmall = Typography().labelSmall.copy(
        fontFamily = IbmPlexSansArabicFamily
    )
)
