/*
 * Describes a mid-stream CDN failover: both CDNs, both consumption ids and an optional player
 * error.
 */
package com.amazon.avod.playback.sye.events

import com.amazon.sye.PlayerError

data class SyeFailoverMidStreamEvent(
    val originalPlayerError: PlayerError?,
    val failedCdn: String,
    val newCdn: String,
    val previousConsumptionId: String,
    val newConsumptionId: String
)
