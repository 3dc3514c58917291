package com.norrivan.data.entity

/**
 * Body of POST videos/{id}/heartbeat for a trailer.
 */
data class UpdateTrailerHeartbeatPayload(val content: UpdateTrailerHeartbeatPayloadContent)
