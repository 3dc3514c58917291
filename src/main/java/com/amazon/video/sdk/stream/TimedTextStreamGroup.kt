/*
 * Group of timed text streams that exposes subtitle availability as observable state and controls
 * whether captions are shown.
 */
package com.amazon.video.sdk.stream

import kotlinx.coroutines.flow.StateFlow

interface TimedTextStreamGroup : StreamGroup<TimedTextStream> {
    /**
     * Because this is a StateFlow, collectors get the current value at once and then every later
     * change.
     */
    public val areSubtitlesAvailable: StateFlow<Boolean>
    fun isShowingCaptions(): Boolean
    fun showCaptions(value: Boolean)

    fun showCaptions(value: Boolean, shouldUpdateUserPreference: Boolean)
}
