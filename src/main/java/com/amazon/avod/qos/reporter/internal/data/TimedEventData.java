package com.amazon.avod.qos.reporter.internal.data;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qos.internal.DurationTimer;

/**
 * Encapsulates Event details and utility calculation methods.
 */
public class TimedEventData {
    protected final DurationTimer mEventTimer;
    protected TimeSpan mCumulativeDuration = TimeSpan.ZERO;

    /**
     * Package-private so a timer can be injected.
     */
    TimedEventData(final DurationTimer eventTimer) {
        mEventTimer = eventTimer;
    }

    public TimedEventData() {
        this(new DurationTimer());
    }

    // Marks the starting time of an event.
    public boolean eventStart(final TimeSpan currentTime) {
        // A second start is refused with false, and the first start time is kept.
        if (mEventTimer.isStarted()) {
            // Event is already running, therefore it would be an anti-pattern to start it.
            return false;
        } else {
            // Mark the starting time for the event
            mEventTimer.setStartTime(currentTime);
            return true;
        }
    }

    /**
     * @return The continuous duration for which an event lasted. Null if the event was never started or was stopped previously.
     */
    public TimeSpan eventEnd(final TimeSpan currentTime) {
        TimeSpan continousDuration = null;
        if (mEventTimer.isStarted()) {
            // Add the elapsed duration to the total and stop the timer
            continousDuration = mEventTimer.elapsedUntil(currentTime);
            mCumulativeDuration = TimeSpan.add(mCumulativeDuration, continousDuration);
            mEventTimer.reset();
        }
        return continousDuration;
    }

    /**
     * The running interval is counted without stopping it. With 2500 ms stored, a restart at 4000
     * ms and a query at 4500 ms, this returns 3000.
     */
    public long getCumulativeTime(final TimeSpan currentTime) {
        long time = mCumulativeDuration.getTotalMilliseconds();
        if (mEventTimer.isStarted()) {
            time += mEventTimer.elapsedMillisUntil(currentTime);
        }
        return time;
    }

    /**
     * @return True if event is started. Return false otherwise.
     */
    public boolean isStarted() {
        return mEventTimer.isStarted();
    }

    /**
     * This clears both the running timer and the stored total, unlike eventEnd, which keeps the
     * total.
     */
    public void reset() {
        mEventTimer.reset();
        mCumulativeDuration = TimeSpan.ZERO;
    }
}
