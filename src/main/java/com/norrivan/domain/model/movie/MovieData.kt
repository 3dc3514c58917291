/*
 * Pairs a movie id with play-on-init flags, an optional playlist id and a queue flag.
 */
package com.norrivan.domain.model.movie

data class MovieData(
    val id: String,
    val playlistId: String? = null,
    val shouldPlayContentOnInit: Boolean,
    val shouldPlayTrailerOnInit: Boolean,
    val shouldAddToQueue: Boolean = false,
)
