/*
 * Holds Skip Intro timing and checks whether a playback position lies inside its window.
 */
package com.norrivan.presentation.amazonPlayer

/**
 * Timing information for the Skip Intro button.
 */
data class AmazonSkipIntro(
    val startTimeMs: Long = 0,
    val endTimeMs: Long? = null,
    val eventTimerMs: Long = 0,
) {
    companion object {
        fun AmazonSkipIntro.isInWindow(currentPositionMs: Long): Boolean {
            // A positive eventTimerMs overrides endTimeMs, so start 5000 plus timer 3000 ends at
            // 8000 inclusive; with neither set, isInWindow returns false.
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
