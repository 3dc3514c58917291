/*
 * Bundles a top app bar's title, actions, back-icon flag and centering; the defaults leave each
 * one empty or off.
 */
package com.norrivan.presentation.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

data class TopAppBarState(
    val title: @Composable () -> Unit = {},
    val actions: @Composable RowScope.() -> Unit = {},
    val shouldDisplayNavigationIcon: Boolean = false,
    val onNavigateBack: (NavController) -> Unit = { it.popBackStack() },
    val isCentered: Boolean = false
)
