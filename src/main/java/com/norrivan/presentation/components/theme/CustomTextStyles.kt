/*
 * Holds one immutable set of Compose text styles, grouped as headers, body and labels, which the
 * theme builds once and hands to composables through a composition local.
 */
package com.norrivan.presentation.components.theme

import androidx.compose.ui.text.TextStyle

data class CustomTextStyles(
    val header1Medium: TextStyle,

    val header2Medium: TextStyle,
    val header3Medium: TextStyle,
    val header4Medium: TextStyle,
    val header5News: TextStyle,
    val header6News: TextStyle,

    val body1News: TextStyle,
    val body2News: TextStyle,
    val body2Book: TextStyle,
    val body3News: TextStyle,

    val label1Medium: TextStyle,
    val label1News: TextStyle,
    val label2Medium: TextStyle,
    val label3Medium: TextStyle,
    val label4Caps: TextStyle,
    val label5Medium: TextStyle,
    val label6News: TextStyle,
)
