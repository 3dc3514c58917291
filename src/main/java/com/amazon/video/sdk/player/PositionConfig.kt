package com.amazon.video.sdk.player

import com.amazon.avod.media.TimeSpan
import com.amazon.video.sdk.player.timeline.TimeUnit

/**
 * Information about presentation timestamp offset for a stream.
 */
data class PositionConfig(
    /** The position offset. */
    val position: Long? = WATCH_FROM_BEGINNING,

    /** The unit used for [position]. */
    val timeUnit: TimeUnit = TimeUnit.CONTENT_MILLIS
) {
    /**
     * WATCH_FROM_BEGINNING is the default for position. LIVE_POINT is a TimeSpan at its maximum
     * value, not a Long, so it cannot be passed as position directly.
     */
    companion object {
        /**
         * Constant for [PositionConfig] creation.
         * The default offset used when the start position is not specified,
         * which is position 0 of the stream timeline.
         */
        const val WATCH_FROM_BEGINNING = 0L

        /**
         * Constant for [PositionConfig] creation.
         * Indicates the live edge of a live stream.
         */
        val LIVE_POINT: TimeSpan = TimeSpan.MAX_VALUE
    }
}
