/*
 * Wraps a NavHostController as a no-argument function that calls navigateToSettings, imported from
 * the settings components package.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavHostController
import com.norrivan.presentation.settings.components.navigateToSettings

private class SettingsRefB(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigateToSettings()
    }
}
