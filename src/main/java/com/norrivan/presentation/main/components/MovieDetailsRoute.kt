/*
 * Serializable navigation route to movie details; only id is required, other arguments fall back
 * to defaults.
 */
package com.norrivan.presentation.main.components

import com.norrivan.presentation.main.Action
import kotlinx.serialization.Serializable

@Serializable
data class MovieDetailsRoute(
    val id: String,
    val playlistId: String? = null,
    val action: Action = Action.NAVIGATE,
    val shouldPlayOnInit: Boolean = false
)
