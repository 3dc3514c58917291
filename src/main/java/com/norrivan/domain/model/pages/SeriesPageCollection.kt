package com.norrivan.domain.model.pages

import com.norrivan.domain.model.DisplayConfiguration

/**
 * Represents a single collection block on the SERIES page.
 * POJO only, no behavior.
 */
data class SeriesPageCollection(
    val shortName: String,
    val displayConfiguration: DisplayConfiguration
)
