/*
 * Tracks the playback position in microseconds from a start position and the advance of a time
 * source. start records both the position and the source's reading. While running, each read adds
 * the source's advance since then and never returns less than the previous read. stop freezes the
 * value reached. All state is read and written under one lock, so the clock can be driven and read
 * from different threads.
 */
package com.amazon.avod.media.playback.avsync;

import android.os.SystemClock;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Keeps the media time of playback. While started, the media time is the start position plus the
 * time its {@link TimeSource} has advanced since the start; while stopped, it holds the last media
 * time. Without another source, the clock follows the system's monotonic clock.
 */
public class MediaClock {
    private static final TimeSource SYSTEM_TIME_SOURCE = new TimeSource() {
        @Override
        public long getCurrentTimeUs() {
            // Nanoseconds to microseconds: 2_500_000_000 ns of uptime reads as 2_500_000 us.
            return SystemClock.elapsedRealtimeNanos() / 1000;
        }
    };

    private final Object mLock = new Object();
    private TimeSource mTimeSource = SYSTEM_TIME_SOURCE;
    private boolean mIsStarted = false;
    private long mStartPositionUs = 0L;
    private long mTimeSourceStartUs = 0L;
    private long mLastMediaTimeUs = 0L;

    public MediaClock() {
    }

    /**
     * Replaces the source this clock advances with. Takes effect from the next {@link #start(long)}.
     */
    public void setTimeSource(@Nonnull final TimeSource timeSource) {
        synchronized (mLock) {
            mTimeSource = Preconditions.checkNotNull(timeSource, "timeSource");
        }
    }

    public boolean isStarted() {
        synchronized (mLock) {
            return mIsStarted;
        }
    }

    /**
     * Starts the clock at the given media position. Starting a started clock restarts it there.
     */
    public void start(final long startPositionUs) {
        synchronized (mLock) {
            mStartPositionUs = startPositionUs;
            mLastMediaTimeUs = startPositionUs;
            // Only differences between readings matter, so this reading becomes the base that
            // later readings are subtracted from.
            mTimeSourceStartUs = mTimeSource.getCurrentTimeUs();
            mIsStarted = true;
            PlayerDLog.devf("MediaClock started at %d us", startPositionUs);
        }
    }

    /**
     * Stops the clock; the media time stays at the value reached when stopping.
     */
    public void stop() {
        synchronized (mLock) {
            if (mIsStarted) {
                // Freezes the position reached, so reads while stopped return it rather than the
                // start position.
                mLastMediaTimeUs = computeMediaTimeUs();
                mIsStarted = false;
                PlayerDLog.devf("MediaClock stopped at %d us", mLastMediaTimeUs);
            }
        }
    }

    /**
     * @return the current media time in microseconds
     */
    public long getCurrentMediaTimeUs() {
        synchronized (mLock) {
            if (!mIsStarted) {
                return mLastMediaTimeUs;
            }
            // A time source never moves the clock backwards.
            mLastMediaTimeUs = Math.max(mLastMediaTimeUs, computeMediaTimeUs());
            return mLastMediaTimeUs;
        }
    }

    private long computeMediaTimeUs() {
        // Example: start(5_000_000) with the source at 200; a later reading of 33_533 gives
        // 5_000_000 + 33_333 = 5_033_333.
        return mStartPositionUs + (mTimeSource.getCurrentTimeUs() - mTimeSourceStartUs);
    }
}
