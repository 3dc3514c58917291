package com.norrivan.presentation.components.theme

import androidx.compose.runtime.Composable

object EpixTheme {

    val textStyles: CustomTextStyles
        @Composable
        get() = localMgmTextStyles.current
}
