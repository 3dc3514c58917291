/*
 * Episode data with its Season and series title; episodeNumber may be null.
 */
package com.norrivan.domain.model

import com.norrivan.domain.model.series.Season

data class NextEpisodeDetails(
    val id: String,
    val title: String,
    val episodeNumber: Int?,
    val season: Season,
    val seriesTitle: String,
    val duration: Int
)
