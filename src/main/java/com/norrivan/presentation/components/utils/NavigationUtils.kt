/*
 * Two NavController helpers that stop the back stack from growing with repeated destinations.
 */
package com.norrivan.presentation.components.utils

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

/**
 * Opens a top-level route (a menu tab): everything above the graph's start destination is popped
 * first and an entry already on top is reused, so tabs never stack on each other.
 */
fun NavController.popUpTo(route: String) {
    navigate(route) {
        // popUpTo without inclusive keeps the start destination itself, so Back from any tab
        // returns there.
        popUpTo(graph.startDestinationId)
        launchSingleTop = true
    }
}

/**
 * If an entry of route type T is already on the back stack, it and everything above it are popped
 * before the new one is pushed, so the stack never holds two of them. If none is present, nothing
 * is popped.
 */
inline fun <reified T : Any> NavOptionsBuilder.popUpToType() {
    popUpTo<T> { inclusive = true }
}
