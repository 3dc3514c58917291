/*
 * Provides one shared buffer-event listener with empty bodies for buffer start, progress and end,
 * usable where a listener is required but buffering should go unobserved.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.playback.BufferingAnalysis
import com.amazon.avod.playback.PlaybackBufferEventType
import com.amazon.avod.playback.PlaybackEventContext
import com.amazon.avod.playback.PlaybackSessionBufferEventListener

/**
 * Abstract implementation of PlaybackSessionBufferEventListener that no-op's the original interface functions.
 */
object AbstractPlaybackSessionBufferEventListener : PlaybackSessionBufferEventListener {
    override fun onBufferStart(
            type: PlaybackBufferEventType,
            playbackEventContext: PlaybackEventContext,
            bufferingAnalysis: BufferingAnalysis?,
    ) {}

    /**
     * Progress percentages are discarded, so no range is checked on the value.
     */
    override fun onBufferProgress(percent: Float) {}

    override fun onBufferEnd(
            type: PlaybackBufferEventType?,
            playbackEventContext: PlaybackEventContext?,
    ) {}
}
