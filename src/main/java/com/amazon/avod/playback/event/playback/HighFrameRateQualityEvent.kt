package com.amazon.avod.playback.event.playback

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.playback.event.PlaybackEvent

/**
 * This provides High Frame Rate quality information as an event.
 */
open class HighFrameRateQualityEvent(
        eventTime: TimeSpan,
        /**
         * Description of the event
         */
        val description: String
) : PlaybackEvent(eventTime)
