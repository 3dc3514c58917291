/*
 * Compose TextStyle constants that pair font family, weight and size with the theme colours
 * accent2 and accent5.
 */
package com.norrivan.presentationcommon.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Dialog text styles (title 18 sp semi-bold, body 16 sp regular). The app ships no Titillium
 * face, so they use the platform sans-serif.
 */
val Titillium18SBold = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.SemiBold,
    fontSize = 18.sp,
    color = accent2
)

/**
 * Normal weight at 16 sp in accent5. Derive variants with TextStyle.copy, which leaves this shared
 * value unchanged.
 */
val Titillium16REditorialBoldLink = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontWeight = FontWeight.Normal,
    fontSize = 16.sp,
    color = accent5
)
