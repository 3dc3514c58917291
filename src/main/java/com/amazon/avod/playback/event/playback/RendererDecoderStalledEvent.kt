package com.amazon.avod.playback.event.playback

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.error.MediaException

/**
 * Wrapper of [PlaybackErrorEvent] to indicate a stalled renderer decoder.
 */
class RendererDecoderStalledEvent(eventTimeStamp: TimeSpan, exception: MediaException, note: String?) : PlaybackErrorEvent(eventTimeStamp, exception, note, 0) {
    /**
     * Ignores the wrapped exception and note, so every stalled-decoder event reports itself as
     * retriable.
     */
    override fun isRetriable(): Boolean {
        // Always allow the error to be retried
        return true
    }
}
