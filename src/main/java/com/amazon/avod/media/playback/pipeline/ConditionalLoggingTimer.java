package com.amazon.avod.media.playback.pipeline;

import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A stopwatch-style timer which logs whenever a thresholded operation exceeds an expected
 * time upper-bounds and can be used to pin-point bottlenecks with minimal log verbosity.
 */
public class ConditionalLoggingTimer {

    /**
     * Created unstarted, so any stop() before the first start() returns without logging.
     */
    private final Stopwatch mStopwatch = Stopwatch.createUnstarted(Tickers.androidTicker());
    private String mTag = null;

    /** @return a new instance */
    public static ConditionalLoggingTimer create() {
        return new ConditionalLoggingTimer();
    }

    private ConditionalLoggingTimer() { }

    /** Sets a sub-category tag for the log operation to distinguish between similar operations */
    public void setTag(@Nullable final String tag) {
        mTag = tag;
    }

    /** Starts the timer */
    public void start() {
        // Restarting a running timer discards its earlier elapsed time and begins again from zero.
        if (mStopwatch.isRunning()) {
            mStopwatch.stop();
        }
        mStopwatch.reset().start();
    }

    /** See {@link #stop(String, TimeUnit)} */
    public void stop(@Nonnull final String traceName) {
        stop(traceName, TimeUnit.MILLISECONDS);
    }

    /** As {@link #stop(String)}, specifying the logging time unit */
    public void stop(@Nonnull final String traceName, @Nonnull final TimeUnit unit) {
        // Stopping an idle timer (never started, or already stopped) is a silent no-op, so a
        // repeated stop never logs twice.
        if (!mStopwatch.isRunning()) {
            return;
        }

        final Stopwatch stopwatch = mStopwatch.stop();
        // elapsed() truncates to whole units: 1.9 ms reads as 1 in MILLISECONDS.
        final long actualDurationInUnits = stopwatch.elapsed(unit);
        PlayerDLog.logf("Operation %s took duration %s (unit %s, tag %s)", Preconditions.checkNotNull(traceName, "traceName"),
                Long.valueOf(actualDurationInUnits), unit, mTag);
    }

    /** See {@link #stop(String, long, TimeUnit)} */
    public void stop(@Nonnull final String traceName, final long expectedDurationInUnits) {
        stop(traceName, expectedDurationInUnits, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the timer and logs a message if the elapsed time exceeds the expected duration.
     *
     * @param traceName a name for this timer's operation
     *          the prefix of the log message
     * @param expectedDurationInUnits the expected duration of the timer.  If the timer exceeds
     *          this time, a log line is output.  Otherwise, no log line is output
     * @param unit the time unit for {@code expectedDurationInUnits}
     */
    public void stop(@Nonnull final String traceName, final long expectedDurationInUnits, final TimeUnit unit) {
        if (!mStopwatch.isRunning()) {
            return;
        }

        final Stopwatch stopwatch = mStopwatch.stop();
        final long actualDurationInUnits = stopwatch.elapsed(unit);
        // Strictly greater, and compared after truncation: expected 5 ms with 5.9 ms elapsed reads
        // 5 and logs nothing.
        if (actualDurationInUnits > expectedDurationInUnits) {
            // traceName is null-checked only when a line is logged; the timer is already stopped
            // by then.
            PlayerDLog.logf("Operation %s exceeded threshold (expected %s, actual %s, unit %s, tag %s)", Preconditions.checkNotNull(traceName, "traceName"),
                    Long.valueOf(expectedDurationInUnits), Long.valueOf(actualDurationInUnits), unit, mTag);
        }
    }

}
