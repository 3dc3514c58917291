package com.norrivan.presentation.main.components

import androidx.navigation.NavController

// Opens the movie details for the given id, leaving the other arguments at their defaults.
internal class NavigateToMovieDetailsRef(navController: NavController) :
    (String) -> Unit by { id: String -> navController.navigateToMovieDetails(id) }
