/*
 * Builds a Roboto font family from bundled regular and medium font files, and an 18 sp
 * normal-weight text style that uses it.
 */
package com.norrivan.presentation.components.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norrivan.presentationcommon.R

/**
 * Only the Normal and Medium weights have font files mapped in this family.
 */
private val Roboto = FontFamily(
    Font(R.font.roboto_regular, weight = FontWeight.Normal),
    Font(R.font.roboto_medium, weight = FontWeight.Medium),
)

@Suppress("MagicNumber")
val googleTextStyle = TextStyle(
    fontSize = 18.sp,
    fontWeight = FontWeight.Normal,
    fontFamily = Roboto
)
