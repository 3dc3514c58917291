package com.norrivan.domain.model.pages

import com.norrivan.domain.model.DisplayConfiguration

/**
 * Represents a single collection block on the MOVIES page.
 * POJO only, no behavior.
 */
data class MoviesPageCollection(
    val shortName: String,
    val displayConfiguration: DisplayConfiguration
)
