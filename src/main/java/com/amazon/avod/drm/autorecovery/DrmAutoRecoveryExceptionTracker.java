/*
 * Counts recent DRM exceptions that carry one of the error codes listed in the auto recovery
 * config, using a SlidingWindowEventTracker configured by the same config object. reportException
 * filters and records them with the current time, and isThresholdBreached checks the count against
 * the threshold. A breach clears the window, so each breach is reported once and counting then
 * starts from zero.
 */
package com.amazon.avod.drm.autorecovery;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tracks the DRM exceptions whose error codes the auto recovery config lists, in a sliding time
 * window; the threshold is breached when the window holds as many of them as the config allows.
 * Not thread safe: {@link DrmAutoRecoveryPolicy} serializes the calls.
 */
class DrmAutoRecoveryExceptionTracker {
    private final DrmAutoRecoveryPolicy.AutoResetConfig mConfig;
    private final SlidingWindowEventTracker mEventTracker;

    DrmAutoRecoveryExceptionTracker() {
        // Uses the shared AutoResetConfig instance; the other constructor lets a different config
        // be passed in.
        this(DrmAutoRecoveryPolicy.AutoResetConfig.getInstance());
    }

    DrmAutoRecoveryExceptionTracker(@Nonnull final DrmAutoRecoveryPolicy.AutoResetConfig config) {
        mConfig = Preconditions.checkNotNull(config, "config");
        // The same config serves both purposes: it lists the tracked error codes and it sets the
        // window and threshold of the event tracker.
        mEventTracker = new SlidingWindowEventTracker(config);
    }

    /**
     * @return true if the exception's error code is one auto recovery handles
     */
    boolean isTracked(@Nullable final MediaException exception) {
        // A null exception is never tracked, so reportException ignores it.
        return exception != null && mConfig.getDrmAutoRecoveryErrorConfig().contains(exception.getIntegerErrorCode());
    }

    /**
     * Records the exception in the window if it is tracked; other exceptions are ignored.
     */
    void reportException(@Nullable final MediaException exception) {
        if (!isTracked(exception)) {
            return;
        }
        // Only the current time is recorded; the error code is not kept, so all tracked codes
        // count toward one shared threshold.
        mEventTracker.recordEvent(TimeSpan.now());
        PlayerDLog.logf("DRM auto recovery tracked exception %d, %d in window",
                exception.getIntegerErrorCode(), mEventTracker.getEventCount());
    }

    /**
     * @return true when the tracked exceptions in the window reach the threshold; the window is
     *         then cleared so that a reset starts counting afresh.
     */
    boolean isThresholdBreached() {
        // The count is taken over the events still inside the window at the time of this call.
        final boolean breached = mEventTracker.isEventCountGreaterThanOrEqualToThreshold();
        if (breached) {
            mEventTracker.purgeAllRecords();
        }
        return breached;
    }
}
