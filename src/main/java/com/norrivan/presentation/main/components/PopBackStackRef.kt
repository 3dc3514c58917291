/*
 * Wraps a NavController as a no-argument function that calls popBackStack and discards its Boolean
 * result.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavController

private class PopBackStackRef(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
