/*
 * Runs a single-shot timeout: start schedules the given task once on a fresh java.util.Timer after
 * the configured delay, and stop cancels it. A timeout equal to TimeSpan.MAX_VALUE means no
 * timeout, so nothing is scheduled.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;

/**
 * Manages a timeout timer
 */
public class AdEnabledPlaybackTimer {
    private final TimeSpan mTimeout;
    private Timer mTimer;

    public AdEnabledPlaybackTimer(final TimeSpan timeout) {
        mTimeout = timeout;
    }

    /**
     * Starts timer
     */
    public void start(final TimerTask timerTask) {
        // With a MAX_VALUE timeout the task is neither scheduled nor null-checked.
        if (!mTimeout.equals(TimeSpan.MAX_VALUE)) {
            Preconditions.checkNotNull(timerTask);
            mTimer = newTimer();
            mTimer.schedule(timerTask, mTimeout.getTotalMilliseconds());
        }
    }

    /**
     * Stops timer
     */
    public void stop() {
        if (mTimer != null) {
            // Cancelling discards any pending task, and clearing the field makes further stop
            // calls no-ops.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Nonnull
    public  TimeSpan getTimeout() {
        return mTimeout;
    }

    /**
     * Constructs a new Timer.
     */
    protected Timer newTimer() {
        // Subclasses can override this to supply the Timer that start schedules on.
        return new Timer();
    }
}
