/*
 * Holds one movie's catalogue details, queue state, artwork, cast and crew, and watch flags;
 * MovieKt.kt converts it into a PlayableMediaBase for playback.
 */
package com.norrivan.domain.model

data class Movie(
    val id: String,
    val playlistId: String,
    val title: String,
    val synopsis: String,
    val durationInMin: Int,
    val rating: String,
    val releaseYear: String,
    val trailerPlaylistId: String,
    val addedToQueue: Boolean,
    val queuedItemId: String,

    val images: ImagesV2,
    val cast: List<Person>,
    val crew: List<Person>,

    val canWatch: Boolean,
    val ovxEnabled: Boolean,
    val moreInfoUrl: String
)
