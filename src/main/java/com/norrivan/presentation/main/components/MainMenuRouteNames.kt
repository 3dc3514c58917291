package com.norrivan.presentation.main.components

/**
 * Name constants for the main menu destinations.
 */
object MainMenuRouteNames {
    const val HOME = "home"
    const val MOVIES = "movies"
    const val SERIES = "series"
    /**
     * The stored string is "live_channels", not the constant's name; compare against the value.
     */
    const val LIVE_TV = "live_channels"
    const val MY_LIST = "my_list"
    const val LOGIN = "login"
}
