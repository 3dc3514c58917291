/*
 * Lists the video kinds the player handles, each paired with the TimeUnit its positions use:
 * content milliseconds for VOD and Trailer, and epoch milliseconds for both live kinds.
 */
package com.amazon.video.sdk.player

import com.amazon.video.sdk.player.timeline.TimeUnit

enum class VideoType(val timeUnit: TimeUnit) {
    VOD(TimeUnit.CONTENT_MILLIS),
    Trailer(TimeUnit.CONTENT_MILLIS),
    LiveLinear(TimeUnit.EPOCH_MILLIS),
    Live(TimeUnit.EPOCH_MILLIS);

    val isLive: Boolean
        get() {
            return this == Live || this == LiveLinear
        }

    val isTrailer: Boolean
        get() {
            return this == Trailer
        }

    val isLiveLinear: Boolean
        get() {
            return this == LiveLinear
        }
}
