/*
 * Holds one fixed composable lambda that renders ExternalLogInOptions with constant arguments.
 */
package com.norrivan.presentation.login.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The passed callback does nothing, and a bare Modifier is supplied.
 */
internal val ComposableSingletonsExternalLoginOptions: @Composable () -> Unit = {
	ExternalLogInOptions("https://example.com/faqs", false, { }, Modifier)
}
