/*
 * Builds a PlayContent that plays a collection item's trailer as a single HLS stream, so the
 * player can open it like a movie.
 */
package com.norrivan.presentation.player

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentType

/**
 * Duration, playhead, live flag and all tokens start at zero or empty, so no resume position or
 * tracking context is carried; shortName is "S" followed by the id.
 */
fun CollectionItem.toPlayContent(): PlayContent {
    return PlayContent(
        id = id,
        playListId = playlistId,
        duration = 0L,
        type = PlayContentType.MOVIE,
        trackingId = "",
        heartbeatToken = "",
        continuationContext = "",
        playheadPosition = 0L,
        isLive = false,
        subTitle = "",
        image = images.storyArt.image16By9.medium,
        streams = listOf(EpixStream(packagingSystem = PackagingSystem.HLS, playlistUrl = trailerUrl)),
        shortName = "S$id",
        title = title
    )
}
