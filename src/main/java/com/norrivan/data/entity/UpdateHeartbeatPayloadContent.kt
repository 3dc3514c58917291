package com.norrivan.data.entity

/**
 * Playback position sent with a heartbeat.
 */
data class UpdateHeartbeatPayloadContent(val position: Long)
