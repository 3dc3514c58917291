/*
 * Holds the token, media id, media type and optional position for one heartbeat update.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.PlaybackPosition

data class UpdateHeartbeatParams(
    val heartbeatToken: String,
    val mediaId: String,
    val mediaType: String,
    val position: PlaybackPosition?
) {
    /**
     * These are the two mediaType strings defined here.
     */
    companion object {
        const val MOVIE = "movie"
        const val CHANNEL = "channel"
    }
}
