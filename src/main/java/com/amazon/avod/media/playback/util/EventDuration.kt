/*
 * Records when an event started and, once end is called, when it ended. While the event is still
 * open, duration measures from the start to the current time.
 */
package com.amazon.avod.media.playback.util

import com.amazon.avod.media.TimeSpan

class EventDuration(
        val startTime: TimeSpan) {
    var endTime: TimeSpan? = null

    val duration: TimeSpan
        get() {
            val localEndTime = endTime
            val localStartTime = startTime
            if (localEndTime != null) {
                return TimeSpan.difference(localEndTime, localStartTime)
            } else {
                return TimeSpan.difference(TimeSpan.now(), localStartTime)
            }
        }

    fun end(endTime: TimeSpan) {
        this.endTime = endTime
    }
}
