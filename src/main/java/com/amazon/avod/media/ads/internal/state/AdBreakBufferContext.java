/*
 * Collects rebuffer statistics for one ad break under a single instance lock: a counter bumped
 * once per buffer event, and a stopwatch that adds up time across start and stop pairs.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Stopwatch;

import javax.annotation.Nonnull;

/**
 * Buffering of the current ad break: how often it rebuffered, and how long the rebuffering took
 * in total (a stopwatch that runs while a buffer event is in progress).
 */
public class AdBreakBufferContext {
    private final Stopwatch mBufferStopwatch = Stopwatch.createUnstarted();
    private int mCurrentBreakBuffersCount = 0;

    /**
     * The running check makes repeated starts no-ops, and the matching check in
     * stopBufferStopwatch does the same for stops; Guava's Stopwatch throws IllegalStateException
     * if started while running or stopped while stopped.
     */
    public synchronized void startBufferStopwatch() {
        if (!mBufferStopwatch.isRunning()) {
            mBufferStopwatch.start();
        }
    }

    public synchronized void stopBufferStopwatch() {
        if (mBufferStopwatch.isRunning()) {
            mBufferStopwatch.stop();
        }
    }

    /**
     * @return the total time buffered in the current break
     */
    @Nonnull
    public synchronized TimeSpan getBufferStopwatchTime() {
        // Elapsed time sums all start-stop pairs and includes an interval still running, e.g.
        // rebuffers of 2 s and 3 s read as 5 s.
        return new TimeSpan(mBufferStopwatch);
    }

    public synchronized int getCurrentBreakBuffersCount() {
        return mCurrentBreakBuffersCount;
    }

    public synchronized void incrementCurrentBreakBuffersCount() {
        mCurrentBreakBuffersCount++;
    }

    /**
     * Clears the count and the stopwatch, for the next break.
     */
    public synchronized void reset() {
        mCurrentBreakBuffersCount = 0;
        mBufferStopwatch.reset();
    }
}
