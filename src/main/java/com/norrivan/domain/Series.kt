/*
 * Pairs a Media with queue state, seasons and next-episode details, forwarding every Media member
 * to the wrapped media by delegation.
 */
package com.norrivan.domain

import com.norrivan.domain.model.Media
import com.norrivan.domain.model.series.Season

data class Series(
    val media: Media,
    val queued: Boolean,
    val queueId: Int,
    val promotionalMessage: String = "",
    val years: String = "",
    val nextEpisode: SeasonEpisode? = null,
    val playlistId: String = "",
    val seasons: List<Season> = emptyList()
) : Media by media
