package com.norrivan.presentation.main.components

import androidx.navigation.NavController

// Opens the series details for the given id, leaving the other arguments at their defaults.
internal class NavigateToSeriesDetailsRef(navController: NavController) :
    (String) -> Unit by { id: String -> navController.navigateToSeriesDetails(id) }
