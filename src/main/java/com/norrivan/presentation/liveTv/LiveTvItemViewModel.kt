/*
 * Exposes a Channel's name, id and now-playing fields to data binding, reading them from the
 * wrapped Channel on each access.
 */
package com.norrivan.presentation.liveTV

import com.norrivan.domain.model.Channel
import kotlin.math.roundToInt

class LiveTvItemViewModel(private val details: Channel,
                          val hasUser: Boolean,
                          val showMoreDetails: Boolean)  {

    val image get() = details.nowPlaying.image
    val name get() = details.name
    val playlistId get() = details.id
    val nowPlayingTitle get() = details.nowPlaying.title
    val nowPlayingRating get() = details.nowPlaying.rating
    val nowPlayingReleaseYear get() = details.nowPlaying.releaseYear
    /**
     * The duration is divided by 60 and rounded, so 5430 gives 90.5, which rounds to 91 and shows
     * as "91 Min".
     */
    val nowPlayingDuration get() = "${(details.nowPlaying.duration / 60.0).roundToInt()} Min"
    val nowPlayingMediaId get() = details.nowPlaying.id

}
