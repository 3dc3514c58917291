package com.amazon.avod.media.playback.monitoring;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A class that defines an action to run on a player's timeline. Additionally, to reach the scheduled
 * time, a strict mode can be applied so that the action is executed only if the player time is
 * strictly within a given time window.
 */
public class TimelineMonitoringTask {

    /** The action to run. */
    private final Runnable mTask;

    /** The position at which the action needs to be run. */
    private final TimeSpan mVideoTime;

    /**
     * If {@code true}, the player time must be within the trust range to trigger the task
     * execution through {@link #isExpired(long, long)}.
     */
    private final boolean mIsStrictMode;

    /**
     * If {@code true}, the timeline monitor needs to remove this task from its list of scheduled
     * tasks after the task has been run.
     */
    private final boolean mShouldRemoveAfterExecutingTask;

    /**
     * Width in ms of the strict-mode window ending at the current time.
     */
    private final long mStrictModeTrustIntervalInMillis;

    public TimelineMonitoringTask(@Nonnull final Runnable task, @Nonnull final TimeSpan time) {
        // Defaults: non-strict, kept after running, and the trust interval taken from
        // configuration.
        this(task, time, false, false, TimelineMonitoringTaskConfigs.getInstance().getStrictModeTrustIntervalInMillis());
    }

    public TimelineMonitoringTask(@Nonnull final Runnable task, @Nonnull final TimeSpan time, final boolean isStrictMode,
            final boolean shouldRemoveAfterExecutingTask) {
        this(task, time, isStrictMode, shouldRemoveAfterExecutingTask, TimelineMonitoringTaskConfigs.getInstance().getStrictModeTrustIntervalInMillis());
    }

    public TimelineMonitoringTask(@Nonnull final Runnable task, @Nonnull final TimeSpan time, final boolean isStrictMode,
            final boolean shouldRemoveAfterExecutingTask, long strictModeTrustIntervalInMillis) {
        mTask = Preconditions.checkNotNull(task);
        mVideoTime = Preconditions.checkNotNull(time);
        mIsStrictMode = isStrictMode;
        mShouldRemoveAfterExecutingTask = shouldRemoveAfterExecutingTask;
        mStrictModeTrustIntervalInMillis = strictModeTrustIntervalInMillis;
    }

    @Nonnull
    public Runnable getTask() {
        return mTask;
    }

    @Nonnull
    public TimeSpan getScheduledTime() {
        return mVideoTime;
    }

    public boolean shouldRemoveAfterExecutingTask() {
        return mShouldRemoveAfterExecutingTask;
    }

    /**
     * @param previousTimeMilliseconds the time of the measure just before {@code currentTimeMilliseconds}
     * @param currentTimeMilliseconds the current time of the player
     * @return {@code true} if the scheduled time lies between the previous (inclusive) and the
     *      current (exclusive) time, or in strict mode within the trust interval before the
     *      current time
     */
    public boolean isExpired(final long previousTimeMilliseconds, final long currentTimeMilliseconds) {
        // Example, non-strict: previous 1000 and current 1200 fire an event at 1000. An event at
        // 1200 waits for the next check.
        final long eventTime = mVideoTime.getTotalMilliseconds();

        if (mIsStrictMode) {
            // Strict mode ignores previous. With a 200 ms interval and current 5000, events in
            // [4800, 5000) fire. While the player is paused on the same time, a task kept after
            // running fires again on every check.
            return isInRange(currentTimeMilliseconds - mStrictModeTrustIntervalInMillis, currentTimeMilliseconds, eventTime);
        }

        // A backward seek gives previous > current, an empty range, so nothing fires. A forward
        // seek past the event still fires it.
        return (isInRange(previousTimeMilliseconds, currentTimeMilliseconds, eventTime));
    }

    private boolean isInRange(final long previous, final long current, final long value) {
        // The half-open range puts a boundary time in only one of two consecutive non-strict
        // windows, so it fires once.
        return value >= previous && value < current;
    }

    /**
     * To get the current playback configuration value that can be used to fine-tune the trust interval for Strict mode.
     */
    public static class TimelineMonitoringTaskConfigs extends MediaConfigBase {
        /**
         * Defaults to 200 ms, the same as the monitor's check interval.
         */
        private final ConfigurationValue<Integer> mStrictModeTrustIntervalInMillis =
                newIntConfigValue("playback.timelinemonitor.strictmode_trustIntervalInMillis", 200);

        public static TimelineMonitoringTaskConfigs getInstance() {
            return InstanceHolder.mInstance;
        }

        private TimelineMonitoringTaskConfigs() {
        }

        public int getStrictModeTrustIntervalInMillis() {
            return mStrictModeTrustIntervalInMillis.getValue();
        }

        /**
         * The holder class creates the instance lazily on first use, and class initialization
         * makes that thread-safe.
         */
        private static class InstanceHolder {
            private static final TimelineMonitoringTaskConfigs mInstance = new TimelineMonitoringTaskConfigs();
        }
    }
}
