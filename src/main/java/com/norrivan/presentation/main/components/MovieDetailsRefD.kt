/*
 * Adapts a NavController to a four-argument function type, so code holding only a function can
 * open movie details; every argument goes unchanged and in order to navigateToMovieDetails.
 */
package com.norrivan.presentation.main.components

import androidx.navigation.NavController
import com.norrivan.presentation.main.Action

private class MovieDetailsRefD(private val navController: NavController) : (String, String?, Action, Boolean) -> Unit {
    override fun invoke(movieId: String, movieTitle: String?, action: Action, markWatched: Boolean) {
        navController.navigateToMovieDetails(movieId, movieTitle, action, markWatched)
    }
}
