package com.norrivan.domain

import com.norrivan.domain.model.Entitlements
import com.norrivan.domain.model.Media
import com.norrivan.domain.model.PlayableMedia

/**
 * An episode as the series details screen lists it, playable and downloadable like a movie. Every
 * Media member is forwarded to the wrapped media instance, as Series does.
 */
data class SeasonEpisode(
    val media: Media,
    val movieId: String,
    override val playlistId: String,
    override val duration: Double,
    override val releaseYear: Int,
    val entitlements: Entitlements,
    val seasonNumber: Int,
    val episodeNumber: Int
) : PlayableMedia, Media by media
