/*
 * Wraps a NavController as a no-argument function that calls navigateToMyList each time it is
 * invoked.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavController

private class MyListRefC(private val navController: NavController) : () -> Unit {
    override fun invoke() {
        navController.navigateToMyList()
    }
}
