/*
 * Holds one reusable composable lambda that draws the auto-mirrored back arrow, tinted with the
 * theme's onPrimary colour, for the details top app bar.
 */
package com.norrivan.presentation.details.detailsTopAppBar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ComposableSingletonsDetailsTopAppBar {
    /**
     * The fixed "Back" description is what accessibility services announce.
     */
    internal val `lambda$1815830012`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = MaterialTheme.colorScheme.onPrimary
        )
    }
}
