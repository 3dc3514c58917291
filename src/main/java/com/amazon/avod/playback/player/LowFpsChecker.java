/*
 * Compares how far the render timestamp advances against how much wall-clock time passes, and
 * posts a LowFpsEvent once the two diverge for enough check windows in a row. reset seeds the
 * baseline and zeroes the streak, and validateRenderedTimesMatchRealTime is then called with each
 * new render timestamp. That check does nothing until a full interval of real time has passed, and
 * after each evaluated window it moves the baseline forward.
 */
package com.amazon.avod.playback.player;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.playback.LowFpsEvent;

import java.util.concurrent.TimeUnit;

/**
 * Monitors the renderer and ensures we are not rendering too slowly (i.e. playing back too
 * fast).
 */
public class LowFpsChecker {

    /**
     * Minimum real time, in nanoseconds, between evaluated windows; calls arriving sooner leave
     * all state untouched.
     */
    private final long mRendererTimeCheckIntervalInNanoseconds;

    private final long mRealtimeDriftThresholdInNanoseconds;

    /**
     * The event fires only when the streak exceeds this count, so a value of 3 needs 4 consecutive
     * drifting windows.
     */
    private final int mConsecutiveLowFpsIntervalsRequired;

    private long mLastRealtimeRenderedCheckInNanoseconds = 0L;
    private long mLastRenderedTimestampInNanoseconds = 0L;
    private int mConsecutiveLowFpsIntervals = 0;

    private final PlaybackEventTransport mEventTransport;

    public LowFpsChecker(final PlaybackConfig playbackConfig, final PlaybackEventTransport eventTransport) {

        this.mRendererTimeCheckIntervalInNanoseconds = playbackConfig.getRenderedTimeCheckIntervalMillis().getTotalNanoSeconds();
        this.mRealtimeDriftThresholdInNanoseconds = playbackConfig.getRealtimeDriftThresholdMillis().getTotalNanoSeconds();
        this.mConsecutiveLowFpsIntervalsRequired = playbackConfig.getConsecutiveLowFpsIntervalsRequired();

        this.mEventTransport = eventTransport;
    }

    public void reset(final long renderTimestampInNanoseconds) {
        resetRenderedTimeAndRealTime(renderTimestampInNanoseconds);
        mConsecutiveLowFpsIntervals = 0;
    }

    private void resetRenderedTimeAndRealTime(final long renderTimestampInNanoseconds) {
        // Real time comes from the wall clock converted to nanoseconds, so its resolution is one
        // millisecond.
        mLastRealtimeRenderedCheckInNanoseconds = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
        mLastRenderedTimestampInNanoseconds = renderTimestampInNanoseconds;
    }

    public void validateRenderedTimesMatchRealTime(final long currentRenderTimestampInNanoseconds) {
        final long renderTimeSinceLastCheckInNanoseconds = Math.abs(currentRenderTimestampInNanoseconds - mLastRenderedTimestampInNanoseconds);
        final long realTimeSinceLastCheckInNanoseconds = Math.abs(mLastRealtimeRenderedCheckInNanoseconds -
                TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()));

        // Only compare render time against real time once the check interval has elapsed
        if (realTimeSinceLastCheckInNanoseconds > mRendererTimeCheckIntervalInNanoseconds) {
            // Both spans are absolute differences, so drift counts whether rendering ran ahead or
            // behind; e.g. 1,000 ms real against 700 ms rendered gives 300 ms drift.
            final long realTimeRenderDriftInNanoseconds = Math.abs(realTimeSinceLastCheckInNanoseconds - renderTimeSinceLastCheckInNanoseconds);

            // If the clock drift is too high then we've got a case where we're rendering too fast due to low fps
            if (realTimeRenderDriftInNanoseconds > mRealtimeDriftThresholdInNanoseconds) {
                mConsecutiveLowFpsIntervals += 1;

                if (mConsecutiveLowFpsIntervals > mConsecutiveLowFpsIntervalsRequired) {
                    mEventTransport.postEvent(new LowFpsEvent(
                            new TimeSpan(currentRenderTimestampInNanoseconds),
                            new TimeSpan(renderTimeSinceLastCheckInNanoseconds),
                            new TimeSpan(realTimeSinceLastCheckInNanoseconds),
                            mConsecutiveLowFpsIntervals));
                    // The streak restarts after posting, so a persistent problem posts again only
                    // after another run of windows beyond the required count.
                    mConsecutiveLowFpsIntervals = 0;
                }
            } else {
                mConsecutiveLowFpsIntervals = 0;
            }

            resetRenderedTimeAndRealTime(currentRenderTimestampInNanoseconds);
        }
    }
}
