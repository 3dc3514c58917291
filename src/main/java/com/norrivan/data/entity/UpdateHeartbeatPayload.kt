package com.norrivan.data.entity

/**
 * Body of POST heartbeats: the item playing and, when known, its position.
 */
data class UpdateHeartbeatPayload(
    val mediaId: String?,
    val mediaType: String?,
    val content: UpdateHeartbeatPayloadContent?
)
