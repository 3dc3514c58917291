package com.norrivan.data.entity

/**
 * Trailer playback position sent with a trailer heartbeat.
 */
data class UpdateTrailerHeartbeatPayloadContent(val position: Long)
