package com.amazon.video.sdk.avod.playbackclient.utils;

import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Helper class that runs a runnable task repeatedly on the main looper, waiting the specified time
 * interval between runs, until {@link #stop()} is called.
 */
public class LoopRunner {
    /**
     * Bound to the main looper, so the task always runs on the main thread, whichever thread calls
     * start().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AtomicBoolean mIsTicking = new AtomicBoolean(false);
    private final Runnable mTask;
    private final long mHeartBeatIntervalMillis;

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            // Rechecked on every tick, so a tick already dequeued when stop() runs (including
            // stop() called from inside the task) ends the chain instead of re-posting.
            if (mIsTicking.get()) {
                // Send the runnable job
                mTask.run();

                // Schedule the next tick; it only runs the task if ticking has not been stopped
                mHandler.postDelayed(mProgressTick, mHeartBeatIntervalMillis);
            }
        }
    };

    private LoopRunner(final long heartBeatIntervalMillis, @Nonnull final Runnable runnable) {
        Preconditions.checkArgument(heartBeatIntervalMillis > 0L, "The interval value between each update should be possitive.");
        this.mTask = Preconditions.checkNotNull(runnable, "The task to be run periodically cannot be NULL");
        this.mHeartBeatIntervalMillis = heartBeatIntervalMillis;
    }

    public void start() {
        PlayerDLog.devf("Starting loop runner for %s", mTask);
        // Only the first of repeated start() calls posts a tick; a second post would start a
        // parallel chain that runs the task twice per interval.
        if (!mIsTicking.getAndSet(true)) {
            mHandler.post(mProgressTick);
        }
    }

    public void stop() {
        PlayerDLog.devf("Stopping loop runner for %s", mTask);
        if (mIsTicking.getAndSet(false)) {
            mHandler.removeCallbacks(mProgressTick);
        }
    }

    public static class Factory {
        public LoopRunner newLoopRunner(final long heartBeatIntervalMillis, final Runnable runnable) {
            return new LoopRunner(heartBeatIntervalMillis, runnable);
        }
    }
}
