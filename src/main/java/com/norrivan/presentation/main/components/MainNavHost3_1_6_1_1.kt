/*
 * Function object over a NavHostController; each call hands its movie id unchanged to
 * navigateToMovieDetails.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavHostController

internal class MainNavHost3_1_6_1_1(
    private val receiver: NavHostController
) : (String) -> Unit {
    override fun invoke(movieId: String) {
        receiver.navigateToMovieDetails(movieId)
    }
}
