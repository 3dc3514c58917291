/*
 * String constants for event kinds; each value equals its own name, for comparison with
 * Event.eventType strings.
 */
package com.amazon.avod.playbackresourcev2.vod

object EventType {
    const val END_CREDITS = "END_CREDITS"
    const val NEXT_UP = "NEXT_UP"
    const val SKIP_RECAP = "SKIP_RECAP"
    const val SKIP_INTRO = "SKIP_INTRO"
    const val WARNING_PSE = "WARNING_PSE"
    const val WARNING_TOBACCO = "WARNING_TOBACCO"
    const val WARNING_PRODUCT_PLACEMENT = "WARNING_PRODUCT_PLACEMENT"
}
