/*
 * Immutable value holding a last position, a token and a list of timestamp strings.
 */
package com.norrivan.data.entity

data class OfflineHeartbeatPayload(
    val lastPosition: Int,
    val heartbeatToken: String,
    val heartbeatTimestamps: List<String>
)
