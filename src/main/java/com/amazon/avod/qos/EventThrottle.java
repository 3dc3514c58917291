package com.amazon.avod.qos;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qos.internal.DurationTimer;
import com.amazon.avod.util.sequence.AbstractIntSequence;

import java.util.concurrent.TimeUnit;

/**
 * Helper class for throttling a sequence of events.  shouldSendEvent() tells
 * whether an event may be sent now; once an event is sent, onEvent() should be
 * called to advance the sequence encapsulating the intervals between events.
 */
public class EventThrottle {

    private final AbstractIntSequence mThrottleSequence;
    private final DurationTimer mTimeSinceLastReport = new DurationTimer();
    private final TimeUnit mSequenceTimeUnit;
    private TimeSpan mTimeUntilNextReport;

    /**
     * @param throttleSequence the sequence of throttle intervals
     * @param sequenceTimeUnit The TimeUnit in which the sequence items are
     * encoded, i.e. for a sequence of seconds the time unit would be TimeUnit.SECONDS.
     */
    public EventThrottle(final AbstractIntSequence throttleSequence,
            final TimeUnit sequenceTimeUnit) {
        mThrottleSequence = throttleSequence;
        mSequenceTimeUnit = sequenceTimeUnit;
    }

    /**
     * Constructs an EventThrottle instance with a sequence of events in seconds
     *
     * @param throttleSequence the sequence of throttle durations, in seconds
     */
    public EventThrottle(final AbstractIntSequence throttleSequence) {
        this(throttleSequence, TimeUnit.SECONDS);
    }

    /**
     * Based on the throttle sequences current state and the current time, returns
     * whether the next event should be sent or not.
     *
     * @return true if the event should be sent, false if it should be throttled
     */
    public boolean shouldSendEvent() {
        return shouldSendEvent(TimeSpan.now());
    }

    /**
     * Advances the throttle sequence to the next interval.
     */
    public void onEvent() {
        onEvent(TimeSpan.now());
    }

    /**
     * Reset the throttle sequence to its initial state
     */
    public void reset() {
        mThrottleSequence.reset();
        mTimeSinceLastReport.reset();
    }

    /** Read-only helper to determine whether the next event
     * should be sent or not (without mutating state).
     *
     * @param eventTime The timestamp of the event in question.
     * @return whether the event should be sent or not
     */
    boolean shouldSendEvent(final TimeSpan eventTime) {
        // Before the first onEvent(), and after reset(), every event is allowed.
        if (!mTimeSinceLastReport.isStarted()) {
            return true;
        }

        // An event is allowed once elapsed time is at least the current interval.
        // mTimeUntilNextReport is set in the same onEvent() call that starts the timer, so it is
        // non-null here.
        return (mTimeUntilNextReport.compareTo(mTimeSinceLastReport.elapsedUntil(eventTime)) <= 0);
    }


    /** Helper method that advances throttle intervals sequence and
     * sets the timer.
     *
     * @param eventTime The timestamp of the event
     */
    void onEvent(final TimeSpan eventTime) {
        // The next interval is taken from the sequence before the timer restarts at eventTime.
        // Each sent event therefore consumes exactly one sequence value.
        mTimeUntilNextReport = getTimeUntilNextReport();
        mTimeSinceLastReport.setStartTime(eventTime);
    }

    private TimeSpan getTimeUntilNextReport() {
        final int nextEventTime = mThrottleSequence.getNextValue();
        // Sequence values are converted to nanoseconds using the configured unit; with SECONDS, a
        // value of 5 gives 5,000,000,000 ns.
        final long waitTimeNanos = mSequenceTimeUnit.toNanos(nextEventTime);
        return new TimeSpan(waitTimeNanos);
    }
}
