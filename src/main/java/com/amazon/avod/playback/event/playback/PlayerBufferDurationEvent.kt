package com.amazon.avod.playback.event.playback

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.playback.event.PlaybackEvent

/**
 * An event that contains the current and max buffer durations for both audio and video buffers.
 */
class PlayerBufferDurationEvent(
        /**
         * The timestamp associated with this event
         */
        val timestamp: TimeSpan,
        /**
         * Current video buffer duration
         */
        val videoCurrentBufferDurationMillis: Long,
        /**
         * Max video buffer duration
         */
        val videoMaxBufferDurationMillis: Long,
        /**
         * Current audio buffer duration
         */
        val audioCurrentBufferDurationMillis: Long,
        /**
         * Max audio buffer duration
         */
        val audioMaxBufferDurationMillis: Long
): PlaybackEvent(timestamp)
