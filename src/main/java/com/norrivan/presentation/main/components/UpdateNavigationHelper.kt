package com.norrivan.presentation.main.components

import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute

import com.norrivan.presentation.main.MenuRoute
import com.norrivan.presentation.settings.components.SettingsRoute

object UpdateNavigationHelper {

    // Menu routes that trigger flexible update checks
    private val menuRouteTriggers = setOf(
        MenuRoute.SERIES.value,
        MenuRoute.MOVIES.value,
        MenuRoute.LIVE_TV.value,
        MenuRoute.MY_LIST.value,
    )

    /**
     * Checks if navigation to the given destination should trigger flexible update check.
     * Triggers on:
     * - Menu routes (Series, Movies, LiveTv, MyList)
     * - Search screen
     * - Settings screen
     */
    fun shouldTriggerFlexibleUpdate(destination: NavDestination): Boolean {
        // Menu destinations are matched by their route string; Search and Settings are matched by
        // route type.
        return when {
            // Check if it's a menu navigation
            isMenuRoute(destination.route) -> true
            // Check if it's Search screen
            destination.hasRoute(SearchRoute::class) -> true
            // Check if it's Settings screen
            destination.hasRoute(SettingsRoute::class) -> true
            else -> false
        }
    }

    /**
     * A destination with no route gives null, which is never in the set, so it returns false.
     */
    private fun isMenuRoute(route: String?): Boolean {
        return route in menuRouteTriggers
    }
}
