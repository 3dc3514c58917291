/*
 * Function object taking no argument; each call runs navigateToSearch on the held
 * NavHostController.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavHostController

internal class MainNavHost3_1_4_3_1(
    private val receiver: NavHostController
) : () -> Unit {
    override fun invoke() {
        receiver.navigateToSearch()
    }
}
