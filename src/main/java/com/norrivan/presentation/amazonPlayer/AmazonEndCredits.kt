package com.norrivan.presentation.amazonPlayer

/**
 * Timing information for the end credits, taken from the player's END_CREDITS timecode event.
 */
data class AmazonEndCredits(
    val startTimeMs: Long = 0,
)
