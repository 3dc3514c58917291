/*
 * Function object over a NavHostController; each call hands its series id unchanged to
 * navigateToSeriesDetails.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavHostController

internal class MainNavHost3_1_5_3_1(
    private val receiver: NavHostController
) : (String) -> Unit {
    override fun invoke(seriesId: String) {
        receiver.navigateToSeriesDetails(seriesId)
    }
}
