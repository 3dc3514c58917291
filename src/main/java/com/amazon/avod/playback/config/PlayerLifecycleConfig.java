package com.amazon.avod.playback.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Remotely tunable player lifecycle flags. Each getter reads the current value for its key and
 * falls back to the default given in the constructor.
 */
public class PlayerLifecycleConfig extends MediaConfigBase {
    private final ConfigurationValue<Integer> mDAGMaximumConcurrentTasks;
    private final ConfigurationValue<Boolean> mEnforceWaitUntilDAGTermination;
    private final ConfigurationValue<Boolean> mEnforceWaitUntilDAGTerminationForQuickClip;
    private final ConfigurationValue<Boolean> mExplicitlyShutdownThreadPool;
    private final ConfigurationValue<Boolean> mIsUhdDowngradeSupported;
    private final ConfigurationValue<Boolean> mShouldRestartForDrmHandoffMismatch;
    private final ConfigurationValue<Boolean> mShouldSkipHaltAfterTermination;
    private final ConfigurationValue<Boolean> mShouldTrackRestartForSsai;
    private final ConfigurationValue<Boolean> mShouldReportDrmErrorAsNonFatalAfterAbort;
    private final TimeConfigurationValue mDAGTerminationTimeout;
    private final ConfigurationValue<Boolean> mShouldEnableCustomMetricsAccumulator;

    /**
     * Gets the singleton instance.
     */
    public static PlayerLifecycleConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Served values are matched against these string keys, so renaming a key drops any value
     * already served under the old name.
     */
    private PlayerLifecycleConfig() {
        mIsUhdDowngradeSupported = newBooleanConfigValue(
                "playback_isUhdDowngradeSupported", true);
        mShouldRestartForDrmHandoffMismatch = newBooleanConfigValue(
                "playback_shouldRestartForDrmHandoffMismatch", true);
        // Defaults to 10 concurrent DAG tasks.
        mDAGMaximumConcurrentTasks = newIntConfigValue("playback_DAGMaximumConcurrentTasks", 10);
        mEnforceWaitUntilDAGTermination = newBooleanConfigValue("playback_enforceWaitUntilDAGTermination", true);
        // Unlike the general wait flag above, quick clips default to not waiting for DAG
        // termination.
        mEnforceWaitUntilDAGTerminationForQuickClip = newBooleanConfigValue("playback_enforceWaitUntilDAGTerminationForQuickClip", false);
        // The served value is read in milliseconds; the default of 20000 ms is 20 s.
        mDAGTerminationTimeout = newTimeConfigurationValue("playback_DAGTerminationTimeoutMillis", TimeSpan.fromMilliseconds(20000), TimeUnit.MILLISECONDS);
        mExplicitlyShutdownThreadPool = newBooleanConfigValue("playback_explicitlyShutdownThreadPool", true);
        mShouldSkipHaltAfterTermination = newBooleanConfigValue("playback_ShouldSkipHaltAfterTermination", true);
        // The key names the consume prerolls task rather than SSAI. Keep the key unchanged when
        // renaming the field or getter.
        mShouldTrackRestartForSsai = newBooleanConfigValue("playback_shouldTrackRestartStateForConsumePrerollsTask", true);
        mShouldReportDrmErrorAsNonFatalAfterAbort = newBooleanConfigValue("playback_shouldReportDrmErrorAsNonFatalAfterAbort", true);
        mShouldEnableCustomMetricsAccumulator = newBooleanConfigValue("playback_shouldEnableCustomMetricsAccumulator", true);
    }

    public boolean isUhdDowngradeSupported() {
        return mIsUhdDowngradeSupported.getValue();
    }

    /**
     * @return True if the player should restart on a DRM handoff mismatch.
     */
    public boolean shouldRestartForDrmHandoffMismatch() {
        return mShouldRestartForDrmHandoffMismatch.getValue();
    }

    public int getDAGMaximumConcurrentTasks() {
        return mDAGMaximumConcurrentTasks.getValue();
    }

    /**
     * Whether to wait until the playback DAG terminates on stop.
     */
    public boolean shouldEnforceWaitUntilDAGTermination() {
        return mEnforceWaitUntilDAGTermination.getValue();
    }

    /**
     * Whether to wait until the playback DAG terminates for quick clips.
     */
    public boolean shouldEnforceWaitUntilDAGTerminationForQuickClip() {
        return mEnforceWaitUntilDAGTerminationForQuickClip.getValue();
    }

    /**
     * Gets the timeout to use when waiting for the DAG to terminate.
     * @return The non-{@code null} timeout.
     */
    @Nonnull
    public TimeSpan getDAGTerminationTimeout() {
        return mDAGTerminationTimeout.getValue();
    }

    /**
     * Whether DAG should explicitly shutdown the thread pool.
     */
    public boolean shouldExplicitlyShutdownThreadPool() {
        return mExplicitlyShutdownThreadPool.getValue();
    }

    /**
     * Whether player should skip halt after all tasks in DAG are terminated or not.
     */
    public boolean shouldSkipHaltAfterTermination() {
        return mShouldSkipHaltAfterTermination.getValue();
    }

    /**
     * Flag to enable/disable carrying the restart state to the consume prerolls task in the ssai workflow.
     */
    public boolean shouldTrackRestartForSsai() {
        return mShouldTrackRestartForSsai.getValue();
    }

    /**
     * Whether DRM errors after a playback abort should be reported as non-fatal.
     */
    public boolean shouldReportDrmErrorAsNonFatalAfterAbort() {
        return mShouldReportDrmErrorAsNonFatalAfterAbort.getValue();
    }

    /**
     * Whether the custom metrics accumulator is enabled.
     */
    public boolean shouldEnableCustomMetricsAccumulator() {
        return mShouldEnableCustomMetricsAccumulator.getValue();
    }

    /**
     * Built lazily on the first getInstance call; class initialization guarantees a single
     * instance.
     */
    private static final class SingletonHolder {
        private static final PlayerLifecycleConfig INSTANCE = new PlayerLifecycleConfig();
    }
}
