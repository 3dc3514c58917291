package com.norrivan.presentation.components.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.norrivan.presentationcommon.theme.accent2

internal object EpixRippleTheme : RippleTheme {
    @Composable
    override fun defaultColor() = accent2

    @Composable
    override fun rippleAlpha(): RippleAlpha {
        // Passes lightTheme as the inverse of system dark mode, so ripple alpha follows the system
        // setting, not the app colours.
        return RippleTheme.defaultRippleAlpha(
            Color.Black,
            !isSystemInDarkTheme()
        )
    }
}
