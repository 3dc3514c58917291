package com.norrivan.presentation.components.theme

import androidx.compose.ui.graphics.Color

/**
 * Colours used by single screens outside the shared palette in presentationcommon.theme.
 */
object CustomColors {
    /** Light blue of text links on the dark startup screens, e.g. "Forgot password". */
    val birdBlue = Color(0xFF1DA1F2)
}
