package com.norrivan.domain.repository

/**
 * A stored offline playback position of one downloaded item, with the heartbeat times recorded
 * while it played (as the encoded string kept in the database).
 */
data class OfflineHeartbeatEvent(
    val videoItemDownloadId: String,
    val lastPosition: Int,
    val heartbeatTimestamps: String,
)
