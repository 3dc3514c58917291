/*
 * Wraps a NavHostController as a no-argument function that calls navigateToSearch each time it is
 * invoked.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavHostController

private class SearchRefC(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigateToSearch()
    }
}
