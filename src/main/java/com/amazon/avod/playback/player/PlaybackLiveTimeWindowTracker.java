package com.amazon.avod.playback.player;

import com.amazon.avod.util.ExponentialBackoff;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Tracks the threshold playback data for the start of the avail/time-window
 */
public class PlaybackLiveTimeWindowTracker {

    private final boolean mIsExponentialTimeWindowStartThresholdEnabled;
    private final long mTimeWindowStartThreshold;
    private long mCurrentLiveWindowsStartTimeThreshold;
    private final ExponentialBackoff mExponentialBackoff;

    public PlaybackLiveTimeWindowTracker(@Nonnull final PlaybackConfig playbackConfig) {
        this(playbackConfig.isExponentialTimeWindowStartThresholdEnabled(),
             playbackConfig.getTimeWindowStartThreshold().getTotalMilliseconds(),
             new ExponentialBackoff(
                     playbackConfig.getTimeWindowStartThreshold().getTotalMilliseconds(),
                     playbackConfig.getTimeWindowStartMaxThreshold().getTotalMilliseconds(),
                     playbackConfig.getExponentialTimeWindowStartFactor()
             ));
    }

    PlaybackLiveTimeWindowTracker(final boolean isExponentialTimeWindowStartThresholdEnabled,
                                  final long timeWindowStartThreshold,
                                  @Nonnull final ExponentialBackoff exponentialBackoff) {
        this.mIsExponentialTimeWindowStartThresholdEnabled = isExponentialTimeWindowStartThresholdEnabled;
        this.mTimeWindowStartThreshold = timeWindowStartThreshold;
        // The current threshold starts at the base value, so getCurrentLiveWindowStartThreshold
        // returns the base value until the exponential path first runs.
        this.mCurrentLiveWindowsStartTimeThreshold = timeWindowStartThreshold;
        this.mExponentialBackoff = Preconditions.checkNotNull(exponentialBackoff, "exponentialBackoff");
    }

    /**
     * Resets the exponential backoff used for the time window start threshold.
     */
    public void disableCurrentSessionTimeWindowStartThreshold() {
        // Only the backoff is reset. mCurrentLiveWindowsStartTimeThreshold keeps its last value
        // until getTimeWindowStartThreshold is next called with the exponential mode on.
        this.mExponentialBackoff.reset();
    }

    public long getCurrentLiveWindowStartThreshold() {
        return mCurrentLiveWindowsStartTimeThreshold;
    }

    /**
     * Fetches either the simple time window start threshold (i.e. really it's constant) OR the
     * exponential backoff adjusted time window start threshold based on the playback config.
     */
    public long getTimeWindowStartThreshold() {
        // When the exponential mode is off, the backoff is never advanced and the current
        // threshold stays at the base value.
        if (!mIsExponentialTimeWindowStartThresholdEnabled) {
            return mTimeWindowStartThreshold;
        }

        // Each call takes the next backoff value, so repeated calls step through the sequence. The
        // result is cached for getCurrentLiveWindowStartThreshold.
        mCurrentLiveWindowsStartTimeThreshold = mExponentialBackoff.nextBackoffMillis();
        return mCurrentLiveWindowsStartTimeThreshold;
    }
}
