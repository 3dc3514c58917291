/*
 * Holds the id and position that UpdateTrailerHeartbeatImpl forwards to the heartbeat repository.
 */
package com.norrivan.domain.useCase

data class UpdateTrailerHeartbeatParams(
    val id: Int,
    val position: Long
)
