/*
 * Adapts a NavController to a five-argument function type; the series string, nullable name,
 * nullable season and episode numbers, and action pass unchanged to navigateToSeriesDetails.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavController
import com.norrivan.presentation.main.Action

private class SeriesDetailsRefA(private val navController: NavController) : (String, String?, Int?, Int?, Action) -> Unit {
    override fun invoke(series: String, seriesName: String?, seasonNumber: Int?, episodeNumber: Int?, action: Action) {
        navController.navigateToSeriesDetails(series, seriesName, seasonNumber, episodeNumber, action)
    }
}
