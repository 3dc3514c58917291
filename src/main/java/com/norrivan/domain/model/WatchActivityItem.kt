/*
 * Records playback progress for one id as a position and duration, plus a timestamp.
 */
package com.norrivan.domain.model

data class WatchActivityItem(
    val id: String,
    val position: Long,
    val duration: Long,
    val timestamp: Long,
)
