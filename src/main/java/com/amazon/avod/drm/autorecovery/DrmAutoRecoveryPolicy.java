/*
 * Decides whether a DRM error should lead to an automatic reset of the DRM subsystem. shouldHandle
 * accepts only exceptions the tracker tracks, and only while the reset count is under its
 * configured maximum; notifyException feeds the tracker, and shouldReset asks whether the
 * tracker's threshold is breached. AutoResetConfig holds the settings plus a persisted reset count
 * and last-reset timestamp, and clears the count once the max-reset window has passed since the
 * last reset. The manager calls getDrmAutoRecoveryEnabled, shouldHandle, notifyException and
 * shouldReset in that order, then incrementAutoResetCount once it runs a reset.
 */
package com.amazon.avod.drm.autorecovery;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.util.SlidingWindowConfig;
import com.amazon.avod.util.PlayerDLog;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class is the policy for the {@link DrmAutoRecoveryManager} class.
 * <p/>
 * The {@link DrmAutoRecoveryManager} delegates all actionable events to this class -
 * like - reporting an error, tracking each error, deciding if a Reset should be executed.
 * <p/>
 * This class interfaces with {@link DrmAutoRecoveryExceptionTracker} for error analysis and
 * decision making.
 */
class DrmAutoRecoveryPolicy {
    private final DrmAutoRecoveryExceptionTracker mExceptionTracker;
    private final AutoResetConfig mAutoResetConfig;
    /**
     * Held around reportException and isThresholdBreached so that recording an exception and
     * checking the threshold do not interleave across threads.
     */
    private final Object mExceptionTrackerMutex = new Object();

    DrmAutoRecoveryPolicy(final AutoResetConfig autoResetConfig,
                          final DrmAutoRecoveryExceptionTracker exceptionTracker) {
        mAutoResetConfig = autoResetConfig;
        mExceptionTracker = exceptionTracker;
    }

    /**
     * Get Singleton instance of {@link DrmAutoRecoveryPolicy}
     */
    public static DrmAutoRecoveryPolicy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Pairs the given config with a new tracker; SingletonHolder builds the shared instance
     * through this constructor.
     */
    DrmAutoRecoveryPolicy(final AutoResetConfig autoResetConfig) {
        this(autoResetConfig, new DrmAutoRecoveryExceptionTracker());
    }

    /**
     * Returns <code>true</code> if a Drm AutoReset should be done, i.e. the tracked
     * exception threshold has been breached.
     */
    public boolean shouldReset() {
        synchronized (mExceptionTrackerMutex) {
            final boolean shouldReset = mExceptionTracker.isThresholdBreached();
            PlayerDLog.logf("Attempting to reset DRM subsystem, Should Reset = %b", shouldReset);
            return shouldReset;
        }
    }

    /**
     * Notify {@link DrmAutoRecoveryPolicy}. This is not an actionable signal but rather a
     * signal that the {@link DrmAutoRecoveryManager} received a {@link MediaException}.
     */
    public void notifyException(final MediaException exception) {
        synchronized (mExceptionTrackerMutex) {
            mExceptionTracker.reportException(exception);
        }
    }

    /**
     * Returns <code>true</code> if an Auto Recovery mechanism can be attempted on the
     * given {@link MediaException}: the exception is tracked and the maximum number of
     * resets has not been reached.
     */
    public boolean shouldHandle(final MediaException exception) {

        final boolean isTracked = mExceptionTracker.isTracked(exception);
        final int resetCount = mAutoResetConfig.getAutoResetCount();
        final int maxResetCount = mAutoResetConfig.getDrmAutoRecoveryMaxResets();
        // Strict comparison: with the default maximum of 3, counts 0, 1 and 2 pass, while 3 blocks
        // handling until getAutoResetCount clears the count.
        final boolean isResetCountLessThanMax = (resetCount < maxResetCount) ? true: false;
        final boolean shouldHandle = isTracked && isResetCountLessThanMax;

        PlayerDLog.logf("Exception from DRM subsystem, ExceptionErrorCode: %d, " +
                        "shouldHandle = %b. istracked: %b isResetCountLessThanMax: %b",
                        exception.getIntegerErrorCode(), shouldHandle,
                        isTracked, isResetCountLessThanMax);

        return isTracked && isResetCountLessThanMax;
    }

    public void incrementAutoResetCount() {
        mAutoResetConfig.incrementAutoResetCount();
    }

    public boolean getDrmAutoRecoveryEnabled(final boolean hasDataConnection) {
        final boolean autoRecoveryEnabled = mAutoResetConfig.getDrmAutoRecoveryEnabled();
        // Recovery needs both the config flag and a data connection; with the flag's default of
        // false this returns false whatever the connectivity.
        final boolean serverSideConfig = autoRecoveryEnabled && hasDataConnection;
        PlayerDLog.logf("getDrmAutoRecoveryEnabled = %b hasCocnnection: %b AutoRecoveryEnabled: %b",
                        serverSideConfig, hasDataConnection, autoRecoveryEnabled);
        return serverSideConfig;
    }

    /**
     * The configuration for fields used by {@link DrmAutoRecoveryPolicy} are accessed via this
     * class. This is currently package private.
     */
    static class AutoResetConfig extends MediaConfigBase implements SlidingWindowConfig {

        private static final AutoResetConfig INSTANCE = new AutoResetConfig();
        /**
         * Semicolon-delimited error codes that getDrmAutoRecoveryErrorConfig turns into integers;
         * the default is an empty set.
         */
        private final ConfigurationValue<Set<String>> mDrmAutoRecoveryErrorSet = newSemicolonDelimitedStringSetConfigurationValue("drm_autoRecoveryErrorSet", new String[0]);
        /**
         * INTERNAL values that persist reset bookkeeping; the last-reset timestamp starts at zero.
         */
        private ConfigurationValue<Integer> mAutoResetCount = newIntConfigValue("drm_autoRecoveryResetCount", 0, ConfigType.INTERNAL);
        private TimeConfigurationValue mAutoResetLastTimestamp = newTimeConfigurationValue("drm_autoRecoveryResetLastTimestamp",
                                                                                           TimeSpan.ZERO, TimeUnit.HOURS, ConfigType.INTERNAL);
        /**
         * Read through getSlidingWindowLength; the default is five minutes.
         */
        private final TimeConfigurationValue mDrmAutoRecoveryWindowLength = newTimeConfigurationValue("drm_autoRecoveryWindowLengthMinutes",
                                                                                                      TimeSpan.fromMinutes(5), TimeUnit.MINUTES);
        /**
         * Caps resets within the max-reset window; shouldHandle compares the count against it.
         */
        private final ConfigurationValue<Integer> mDrmAutoRecoveryMaxResets = newIntConfigValue("drm_autoRecoveryMaxResets", 3);
        private final TimeConfigurationValue mDrmAutoRecoveryMaxResetWindowLength = newTimeConfigurationValue("drm_autoRecoveryMaxResetWindowLengthHours",
                                                                                                              TimeSpan.fromHours(24), TimeUnit.HOURS);
        private final ConfigurationValue<Integer> mDrmAutoRecoveryResetThreshold = newIntConfigValue("drm_autoRecoveryResetThreshold", 1);
        private final ConfigurationValue<Boolean> mDrmAutoRecoveryEnabled = newBooleanConfigValue("drm_autoRecoveryEnabled", false);

        public static AutoResetConfig getInstance() {
            return INSTANCE;
        }

        private AutoResetConfig() {
        }

        /**
         * Reading can also write: if the span from the last reset to now exceeds the window, count
         * and timestamp are cleared and 0 is returned. With a 24 hour window, a last reset 25
         * hours ago yields 0, while one 23 hours ago yields the stored count. A zero timestamp, as
         * after reinitialization, lies far enough in the past that this branch is taken.
         */
        public int getAutoResetCount() {
            final TimeSpan currentTime = TimeSpan.now();
            if (TimeSpan.difference(currentTime, getAutoResetLastTimestamp())
                        .greaterThan(getDrmAutoRecoveryMaxResetWindowLength())) {
                // The DRM Reset count must be reinitialized
                reInitializeAutoResetConfigs();
                return 0;
            }
            return mAutoResetCount.getValue();
        }

        private void reInitializeAutoResetConfigs() {
            reInitializeAutoResetCount();
            setAutoResetLastTimestamp(TimeSpan.ZERO);
        }

        /**
         * Going through getAutoResetCount lets an expired count be cleared before incrementing, so
         * the first reset after the window lapses stores 1 rather than the old count plus one.
         */
        public void incrementAutoResetCount() {
            final int count = getAutoResetCount();
            mAutoResetCount.updateValue(count + 1);
            // Stamping each reset means the window is measured from the latest reset, not the
            // first: resets 20 hours apart keep accumulating, so the cap stays in force until 24
            // hours pass with no reset.
            setAutoResetLastTimestamp(TimeSpan.now());
        }

        private void reInitializeAutoResetCount() {
            mAutoResetCount.updateValue(0);
        }

        public TimeSpan getAutoResetLastTimestamp() {
            return mAutoResetLastTimestamp.getValue();
        }

        /**
         * Private, so the timestamp changes only by being cleared to zero on reinitialization or
         * set to now on an increment.
         */
        private void setAutoResetLastTimestamp(final TimeSpan currentTimestamp) {
            mAutoResetLastTimestamp.updateValue(currentTimestamp);
        }

        public Set<Integer> getDrmAutoRecoveryErrorConfig() {
            return createIntegerSetFromConfigurationValueStringSet(mDrmAutoRecoveryErrorSet);
        }

        public int getDrmAutoRecoveryMaxResets() {
            return mDrmAutoRecoveryMaxResets.getValue();
        }

        public TimeSpan getDrmAutoRecoveryMaxResetWindowLength() {
            return mDrmAutoRecoveryMaxResetWindowLength.getValue();
        }

        public boolean getDrmAutoRecoveryEnabled() {
            return mDrmAutoRecoveryEnabled.getValue();
        }

        @Override
        public TimeSpan getSlidingWindowLength() {
            return mDrmAutoRecoveryWindowLength.getValue();
        }

        /**
         * Read through getSlidingWindowThreshold; the default is 1.
         */
        @Override
        public int getSlidingWindowThreshold() {
            return mDrmAutoRecoveryResetThreshold.getValue();
        }
    }

    /**
     * Holder class whose INSTANCE is built by class initialization on the first getInstance call,
     * so every caller shares one policy over the one AutoResetConfig.
     */
    private static class SingletonHolder {
        private static final DrmAutoRecoveryPolicy INSTANCE = new DrmAutoRecoveryPolicy(AutoResetConfig.getInstance());
    }
}
