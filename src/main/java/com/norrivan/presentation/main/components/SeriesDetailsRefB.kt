/*
 * Wraps a NavHostController as a one-argument function that passes only the series string to
 * navigateToSeriesDetails.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavHostController

private class SeriesDetailsRefB(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(series: String) {
        navController.navigateToSeriesDetails(series)
    }
}
