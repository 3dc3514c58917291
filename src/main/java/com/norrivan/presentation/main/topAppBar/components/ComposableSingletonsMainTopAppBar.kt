/*
 * Keeps one shared composable lambda that draws a back arrow, for reuse wherever an icon slot
 * takes a composable.
 */
package com.norrivan.presentation.main.topAppBar.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsMainTopAppBar {

    /**
     * The tint is read from MaterialTheme at composition, so it follows whatever theme wraps the
     * caller.
     */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = MaterialTheme.colorScheme.onPrimary,
        )
    }
}
