package com.norrivan.presentation.main.components

/** Common type of the top-level menu navigation destinations. */
interface MainMenuRoute
