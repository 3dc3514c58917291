/*
 * Pairs one heartbeat token with a list of timestamps held as strings.
 */
package com.norrivan.domain.repository

data class SyncOfflineHeartbeatAuxClass(
    val heartbeatToken: String,
    val heartbeatTimestamp: List<String>,
)
