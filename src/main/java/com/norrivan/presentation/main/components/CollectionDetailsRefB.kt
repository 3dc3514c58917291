/*
 * Wraps a NavController as a one-argument function that passes the given id straight to
 * navigateToCollectionDetails.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavController

private class CollectionDetailsRefB(private val navController: NavController) : (String) -> Unit {
    override fun invoke(id: String) {
        navController.navigateToCollectionDetails(id)
    }
}
