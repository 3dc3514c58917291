/*
 * Carries the next-up start offset in milliseconds and decides from a playback position whether
 * the binge buttons are due.
 */
package com.norrivan.presentation.amazonPlayer

/**
 * Timing information for the binge (next up) buttons, taken from the player's NEXT_UP timecode
 * event.
 */
data class AmazonBingeData(
    val startTimeMs: Long = 0,
) {
    /**
     * With the default start of 0, shouldShow is true at every non-negative position.
     */
    companion object {
        /**
         * The buttons are due from the NEXT_UP start onwards: start 90000 shows them at 90000 ms
         * and every later position, and hides them again after a seek back before it.
         */
        fun shouldShow(bingeData: AmazonBingeData, currentPositionMs: Long): Boolean =
            currentPositionMs >= bingeData.startTimeMs
    }
}
