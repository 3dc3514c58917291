/*
 * Wraps a NavHostController as a one-argument function that passes only the movie id to
 * navigateToMovieDetails.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavHostController

private class MovieDetailsRefB(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(movieId: String) {
        navController.navigateToMovieDetails(movieId)
    }
}
