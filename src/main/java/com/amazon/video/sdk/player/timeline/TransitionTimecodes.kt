package com.amazon.video.sdk.player.timeline

/**
 * Only autoPlayTimer is nullable, and outroCreditsStart is always set.
 */
interface TransitionTimecodes {
    /**
     * Transition timecodes metadata: the autoplay timer and the start of the outro credits.
     */
    val autoPlayTimer: Long?
    val outroCreditsStart: Long
}
