/*
 * Adds up how many milliseconds of recent events fall inside a trailing window of fixed length.
 * eventStart opens a single current EventDuration and refuses a second one until eventEnd closes
 * it. eventEnd then moves the closed event into the list of finished events. The
 * totalDurationInMillis getter walks that list, clips or drops each event against the window
 * start, and adds the open event's elapsed time.
 */
package com.amazon.avod.media.playback.util

import com.amazon.avod.media.TimeSpan
import com.google.common.collect.Lists

class SlidingWindowEventDurationTracker(length: TimeSpan) {
    private val windowLength: TimeSpan
    /**
     * Finished events in the order they were closed. The getter removes entries that can no longer
     * overlap the window.
     */
    private val eventDurations = Lists.newLinkedList<EventDuration>()
    private var currentEventDuration: EventDuration? = null

    init {
        windowLength = length
    }

    // Total milliseconds of the tracked events that fall inside the sliding window; events that ended
    // before the window start are dropped.
    val totalDurationInMillis: Int
        get() {
            synchronized(this) {
                var result = 0
                val windowStart = TimeSpan.difference(TimeSpan.now(), windowLength)
                val iterator = eventDurations.iterator()
                while (iterator.hasNext()) {
                    val eventDuration = iterator.next()
                    val eventDurationInWindow: Long
                    // An event that started after the window start counts in full. Example: with a
                    // 60 s window and now at 100 s, the window start is 40 s. An event from 50 to
                    // 55 s adds 5000 ms. An event from 30 to 45 s adds only 45 − 40 = 5000 ms. An
                    // event from 10 to 20 s is removed.
                    if (eventDuration.startTime.greaterThan(windowStart)) {
                        eventDurationInWindow = eventDuration.duration.totalMilliseconds
                    } else if (eventDuration.endTime!!.greaterThan(windowStart)) {
                        eventDurationInWindow = TimeSpan.difference(eventDuration.endTime!!, windowStart).totalMilliseconds
                    } else {
                        // This event ended before the window start, and the window only moves
                        // forward, so it can never count again.
                        iterator.remove()
                        continue
                    }
                    result += eventDurationInWindow.toInt()
                }

                val currentEvent = currentEventDuration
                if (currentEvent != null) {
                    // The open event is capped at the window length. For example, an event open
                    // for 90 s with a 60 s window adds 60000 ms.
                    val currentEventDurationInWindow = Math.min(currentEvent.duration.totalMilliseconds,
                            windowLength.totalMilliseconds)
                    result += currentEventDurationInWindow.toInt()
                }
                return result
            }
        }

    fun eventStart(eventStartTime: TimeSpan): Boolean {
        // When an event is already open, this returns false and keeps the existing start time.
        if (currentEventDuration == null) {
            currentEventDuration = EventDuration(eventStartTime)
            return true
        } else {
            return false
        }
    }

    fun eventEnd(eventEndTime: TimeSpan): Boolean {
        synchronized(this) {
            val current = currentEventDuration
            // With no open event there is nothing to close, so the call is refused.
            if (current == null) {
                return false
            } else {
                current.end(eventEndTime)
                eventDurations.add(current)
                currentEventDuration = null
                return true
            }
        }
    }
}
