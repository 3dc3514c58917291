/*
 * Carries the inputs for opening a series: its id, an optional playlist, a season and episode, and
 * playback flags.
 */
package com.norrivan.domain.model.series

data class SeriesData(
    val id: String,
    val playlistId: String? = null,
    val seasonNumber: String?,
    val episodeNumber: String?,
    val shouldPlayContentOnInit: Boolean,
    val shouldPlayTrailerOnInit: Boolean = false,
    val shouldAddToQueue: Boolean = false,
    val heartbeatToken: String = ""
)
