/*
 * Maps a Media to the PlayContent the trailer player takes, with type TRAILER and a single HLS
 * stream built from trailerUrl.
 */
package com.norrivan.presentation.player

import com.norrivan.domain.model.Media
import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.domain.playFlowActions.PackagingSystem
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.domain.playFlowActions.PlayContentType

/**
 * The trailer of a title as the trailer player plays it, like CollectionItem.toPlayContent: only
 * the trailer stream is filled in, tracking fields are empty.
 */
fun Media.toPlayContent(): PlayContent {
    // Duration and playhead start at 0, and isLive is false. A null trailerId gives an empty
    // trackingId, and shortName prefixes the id with S, so id 42 becomes S42.
    return PlayContent(
        id = id,
        playListId = trailerPlaylistId,
        duration = 0L,
        type = PlayContentType.TRAILER,
        trackingId = trailerId?.toString().orEmpty(),
        heartbeatToken = "",
        continuationContext = "",
        playheadPosition = 0L,
        isLive = false,
        subTitle = "",
        image = image.landscapeUrl,
        streams = listOf(EpixStream(packagingSystem = PackagingSystem.HLS, playlistUrl = trailerUrl)),
        shortName = "S$id",
        title = title
    )
}
