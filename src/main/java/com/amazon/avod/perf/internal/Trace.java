package com.amazon.avod.perf.internal;

import android.os.SystemClock;

import com.amazon.avod.perf.TraceKey;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This object represents a period of time over which work was processed with the same context.
 */
public final class Trace {

    private final TraceKey mKey;
    /**
     * Times are SystemClock.elapsedRealtime milliseconds; 0 means not yet set.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Null means getName falls back to the key's name.
     */
    private String mOverriddenName = null;
    private boolean mHasExactStartTime = false;
    private boolean mHasExactEndTime = false;

    public Trace(@Nonnull final TraceKey traceKey) {
        mKey = traceKey;
    }

    @Nonnull
    public TraceKey getKey() {
        return this.mKey;
    }

    @Nonnull
    public String getName() {
        if (mOverriddenName != null) {
            return mOverriddenName;
        }
        return mKey.getName();
    }

    /**
     * Marks start of this trace.
     */
    public void begin() {
        mHasExactStartTime = true;
        mStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Marks end of this trace.
     *
     * @param overriddenName
     *      sets trace name to given value if it is determined later in the process
     * @param startTime
     *      provides way to set start time of this trace if it is determined later in the process
     */
    public void end(@Nullable final String overriddenName, final long startTime) {
        // Passing null clears any earlier override.
        mOverriddenName = overriddenName;
        mEndTime = SystemClock.elapsedRealtime();
        mHasExactEndTime = true;
        // The begin() time wins when it is not earlier than the given start. Begin at 5000 with
        // startTime 4000 keeps 5000 and stays exact. Without begin(), mStartTime is 0, so
        // startTime 4000 is used and the trace is not exact. A startTime of 0 or less counts as
        // exact with start 0.
        mHasExactStartTime = mStartTime >= startTime;
        // Trust time signal from system clock over what may be provided from somewhere else
        mStartTime = mHasExactStartTime ? mStartTime : startTime;
    }

    /**
     * Records the end of this trace for a trace that started retroactively/mid process.
     *
     * @see #end(String, long)
     */
    public void endRetroactively(@Nullable final String overriddenName,
                                 final long traceStartTimeMillis,
                                 final long traceEndTimeMillis) {
        mOverriddenName = overriddenName;
        // The given times must use the elapsedRealtime base to be compared with a begin() time.
        mEndTime = traceEndTimeMillis;
        mHasExactEndTime = true;
        mHasExactStartTime = mStartTime >= traceStartTimeMillis;
        // Trust time signal from system clock over what may be provided from somewhere else
        mStartTime = mHasExactStartTime ? mStartTime : traceStartTimeMillis;
    }

    /**
     * Lets the profiler know this trace ended prematurely without
     * specified end time. It can be used in events that were triggered
     * by an event that never ended, such as an activity that has
     * been started but not finished yet.
     *
     * @param overriddenName
     *      sets trace name to given value if it is determined later in the process
     * @param startTime
     *      provides way to set start time of this trace if it is determined later in the process
     */
    public void endPrematurely(@Nullable final String overriddenName, final long startTime) {
        this.end(overriddenName, startTime);
        // end() marks the end as exact, so the flag is cleared afterwards.
        this.mHasExactEndTime = false;
    }

    /**
     * @return true if this trace was started with {@code begin()}, false if not
     */
    public boolean hasExactStartTime() {
        return mHasExactStartTime;
    }

    /**
     * @return true if this trace was ended with {@code end()}, false if not
     */
    public boolean hasExactEndTime() {
        return mHasExactEndTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getDuration() {
        // Before any end call, mEndTime is 0, so a begun trace gives a negative duration.
        return mEndTime - mStartTime;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Trace[key=%s, duration=%s]", mKey.toString(), mEndTime - mStartTime);
    }
}
