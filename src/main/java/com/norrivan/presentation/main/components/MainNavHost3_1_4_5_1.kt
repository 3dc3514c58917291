/*
 * Function object taking no argument; each call runs navigateToMyList on the held NavController.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavController

internal class MainNavHost3_1_4_5_1(
    private val receiver: NavController
) : () -> Unit {
    override fun invoke() {
        receiver.navigateToMyList()
    }
}
