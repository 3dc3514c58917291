package com.amazon.video.sdk.player.timeline.metadata

/**
 * A timecoded event of the content: where it starts and, when known, where it ends.
 */
interface TimecodeEvent {
    val startTimeMs: Long

    val endTimeMs: Long?
}
