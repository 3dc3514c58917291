package com.norrivan.domain.model.series

import com.norrivan.domain.SeasonEpisode

/**
 * Season entity. playlistId and episodes are the older series screen's fields (SeriesViewModel
 * loads a season's episodes from them); the current screens page episodes separately.
 */
data class Season(
    val id: String,
    val title: String,
    val number: Int?,
    val playlistId: String = "",
    val episodes: List<SeasonEpisode> = emptyList(),
)
