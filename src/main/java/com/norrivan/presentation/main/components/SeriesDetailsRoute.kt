/*
 * Serializable route data naming a series by its required id, with optional playlist, season and
 * episode.
 */
package com.norrivan.presentation.main.components

import com.norrivan.presentation.main.Action
import kotlinx.serialization.Serializable

/**
 * Omitted optional fields default to null, and action defaults to Action.NAVIGATE.
 */
@Serializable
data class SeriesDetailsRoute(
    val id: String,
    val playlistId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val action: Action = Action.NAVIGATE
)
