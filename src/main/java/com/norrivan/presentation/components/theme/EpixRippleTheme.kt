package com.norrivan.presentation.components.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RippleConfiguration
import androidx.compose.runtime.Composable
import com.norrivan.presentationcommon.theme.accent2

/**
 * The app ripple, as a Material 3 ripple configuration (the RippleTheme API is no longer usable
 * with the Compose version built here). Alpha follows the system dark mode setting, not the app
 * colours: black content on a light theme uses the high-contrast set.
 */
internal object EpixRippleTheme {
    @Composable
    fun defaultColor() = accent2

    @Composable
    fun rippleAlpha(): RippleAlpha {
        return if (!isSystemInDarkTheme()) {
            RippleAlpha(pressedAlpha = 0.24f, focusedAlpha = 0.24f, draggedAlpha = 0.16f, hoveredAlpha = 0.08f)
        } else {
            RippleAlpha(pressedAlpha = 0.10f, focusedAlpha = 0.12f, draggedAlpha = 0.08f, hoveredAlpha = 0.04f)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun configuration(): RippleConfiguration = RippleConfiguration(defaultColor(), rippleAlpha())
}
