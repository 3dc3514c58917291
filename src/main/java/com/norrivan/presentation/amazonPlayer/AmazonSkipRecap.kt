/*
 * Holds Skip Recap timing and checks whether a playback position lies inside its window.
 */
package com.norrivan.presentation.amazonPlayer

/**
 * Timing information for the Skip Recap button.
 */
data class AmazonSkipRecap(
    val startTimeMs: Long = 0,
    val endTimeMs: Long? = null,
    val eventTimerMs: Long = 0,
) {
    companion object {
        fun AmazonSkipRecap.isInWindow(currentPositionMs: Long): Boolean {
            // A positive eventTimerMs overrides endTimeMs, so start 0 plus timer 4000 ends at 4000
            // inclusive; a null endTimeMs with no timer returns false.
            val effectiveEnd =
                if (this.eventTimerMs > 0) {
                    this.startTimeMs + this.eventTimerMs
                } else {
                    this.endTimeMs ?: return false
                }
            return currentPositionMs in startTimeMs..effectiveEnd
        }
    }
}
