/*
 * Function object taking no argument; each call runs navigateToSettings, imported from the
 * settings package, on the NavHostController.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavHostController
import com.norrivan.presentation.settings.components.navigateToSettings

internal class MainNavHost3_1_4_4_1(
    private val receiver: NavHostController
) : () -> Unit {
    override fun invoke() {
        receiver.navigateToSettings()
    }
}
