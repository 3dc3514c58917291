/*
 * Wraps a PlayableMedia with queue, download and entitlement state, and delegates PlayableMedia
 * members to it.
 */
package com.norrivan.domain.model

data class MovieDetails(
    val playable: PlayableMedia,
    val queued: Boolean,
    val queueItemId: Int? = null,
    val downloaded: Boolean = false,
    val entitlements: Entitlements
) : PlayableMedia by playable
