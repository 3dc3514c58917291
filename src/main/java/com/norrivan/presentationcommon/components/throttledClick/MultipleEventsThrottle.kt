/*
 * Drops events that arrive too soon after the last one let through, timed on the monotonic
 * elapsed-realtime clock. get returns a new, separate throttle on each call.
 */
package com.norrivan.presentationcommon.components.throttledClick

import android.os.SystemClock

/**
 * Passes on an event only when at least the throttle's interval has passed since the last event
 * it passed on; events inside that window are dropped.
 */
interface MultipleEventsThrottle {

    fun processEvent(function: () -> Unit)

    companion object {
        const val DEFAULT_INTERVAL_MS = 500L

        fun get(intervalMs: Long = DEFAULT_INTERVAL_MS): MultipleEventsThrottle =
            MultipleEventsThrottleImpl(intervalMs)
    }
}

private class MultipleEventsThrottleImpl(private val intervalMs: Long) : MultipleEventsThrottle {

    private var lastEventTimeMs: Long = 0L

    override fun processEvent(function: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        // Zero means no event yet, so the first always passes. With 500 ms, events at 1000, 1300
        // and 1500 ms run at 1000 and 1500 only.
        if (lastEventTimeMs == 0L || now - lastEventTimeMs >= intervalMs) {
            lastEventTimeMs = now
            function()
        }
    }
}
