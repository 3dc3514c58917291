package com.norrivan.presentation.main.components

import androidx.navigation.NavController

// Pops the back stack, discarding whether anything was popped.
internal class PopBackStackRef(navController: NavController) :
    () -> Unit by fun() { navController.popBackStack() }
