/*
 * Decides whether a playback error is eligible for player stack failover, and whether enough fatal
 * errors have piled up to carry it out. A single shared instance is built lazily through the
 * holder class from the failover config, which also serves as the window config for the event
 * tracker. Callers first use shouldHandle to filter an exception, then record fatal ones with
 * recordFatal and ask shouldExecuteFailover whether the tracker's count has reached its threshold.
 * The last two calls share one lock, so recording an error and checking the threshold never
 * interleave on the tracker.
 */
package com.amazon.avod.media.playback.support;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.util.SlidingWindowConfig;
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker;
import com.amazon.avod.playback.PlaybackException.PlaybackError;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import lombok.Getter;

/**
 * This class is used to determine whether an exception should be handled by the player stack failing over.
 * An instance of this class obtains its thresholds from {@link PlayerStackFailoverConfig}.
 */
public class PlayerStackFailoverPolicy {
    /**
     * Guards every access to mTracker, so a threshold check cannot run partway through recording
     * an event.
     */
    @Nonnull
    private final Object mWindowMutex = new Object();
    @Nonnull
    private final SlidingWindowEventTracker mTracker;
    /**
     * This flag and the other config-derived fields are read once in the constructor, so
     * shouldHandle does not see config changes made after the instance exists.
     */
    private final boolean mIsPlayerStackFailoverEnabled;
    private final boolean mIsAmazonDevice;
    private final boolean mIsPlayerStackFailoverErrorWildcardEnabled;
    /**
     * Within this class the window length and threshold appear only in recordFatal's log; the
     * tracker works from the config object it was built with.
     */
    @Nonnull
    private final TimeSpan mSlidingWindowLength;
    private final int mSlidingWindowThreshold;
    @Nonnull
    private final Set<String> mHandledErrorSet;

    /**
     * The holder idiom builds the instance on the first call, and the JVM's class initialization
     * makes that construction happen only once.
     */
    @Nonnull
    public static PlayerStackFailoverPolicy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PlayerStackFailoverPolicy(@Nonnull final PlayerStackFailoverConfig config) {
        // The config is passed to the tracker directly because it implements SlidingWindowConfig,
        // which gives the tracker its own window length and threshold.
        this(config, new SlidingWindowEventTracker(config), PlaybackConfig.getInstance());
    }

    /**
     * Package-private constructor that lets a caller in the package supply its own tracker and
     * playback config instead of the shared ones.
     */
    PlayerStackFailoverPolicy(@Nonnull final PlayerStackFailoverConfig config,
                              @Nonnull final SlidingWindowEventTracker tracker,
                              @Nonnull final PlaybackConfig playbackConfig) {
        Preconditions.checkNotNull(config, "config");
        mTracker = Preconditions.checkNotNull(tracker, "tracker");
        Preconditions.checkNotNull(playbackConfig, "playbackConfig");

        mIsPlayerStackFailoverEnabled = config.getPlayerStackFailoverEnabled();
        mIsAmazonDevice = playbackConfig.isAmazonDevice();
        mIsPlayerStackFailoverErrorWildcardEnabled = config.getPlayerStackFailoverErrorWildcardEnabled();
        mSlidingWindowLength = config.getSlidingWindowLength();
        mSlidingWindowThreshold = config.getSlidingWindowThreshold();
        // The set holds enum constant names, which shouldHandle compares against the exception's
        // error code name.
        mHandledErrorSet = config.getAutoEvalCanaryHandledErrorSet();
    }

    /**
     * Records a fatal {@link MediaException}. Method will add the current {@link TimeSpan} to the
     * internal {@link SlidingWindowEventTracker}.
     *
     * @param error The {@link MediaException}
     */
    public void recordFatal(@Nonnull final MediaException error) {
        synchronized (mWindowMutex) {
            // The timestamp is taken inside the lock, so events reach the tracker in time order.
            final TimeSpan eventTimestamp = TimeSpan.now();
            mTracker.recordEvent(eventTimestamp);
            PlayerDLog.warnf("PlayerStackFailoverPolicy recorded fatal %seventTimestamp: %s currentExceptionCount: %s " +
                    "exceptionWindowLength: %s exceptionWindowThreshold: %s", error, eventTimestamp, mTracker.getEventCount(),
                    mSlidingWindowLength, mSlidingWindowThreshold);
        }
    }
    
    /**
      * Check to see if the playback stack should failover.
      *
      * @return True if the playback stack should failover
      */
    public boolean shouldExecuteFailover() {
        synchronized (mWindowMutex) {
            // The result is true once the tracker's count reaches its threshold. For example, with
            // the default threshold of 3, the answer flips to true when the tracker reports 3 or
            // more events.
            return mTracker.isEventCountGreaterThanOrEqualToThreshold();
        }
    }

    /**
     * Lightweight check to see if the policy can handle a given {@link MediaException}
     *
     * @param ex The exception to handle
     * @return If the PlayerStackFailoverPolicy can handle the exception
     */
    public boolean shouldHandle(@Nonnull final MediaException ex) {
        // A disabled policy or an Amazon device handles nothing, and this takes precedence over
        // the wildcard.
        if (!mIsPlayerStackFailoverEnabled || mIsAmazonDevice) {
            return false;
        }

        // The wildcard accepts any exception without inspecting its error code.
        if (mIsPlayerStackFailoverErrorWildcardEnabled) {
            return true;
        }

        // The error code must be an enum constant for this cast to succeed. Matching is by name
        // alone, so a code from either PlaybackError or LicenseError is accepted when its name,
        // such as RENDERER_DECRYPTION_FAILURE, is in the set.
        final String exceptionText = ((Enum) ex.getErrorCode()).name();

        return mHandledErrorSet.contains(exceptionText);
    }

    /**
     * Each setting is declared through a MediaConfigBase factory with a key and a default, and
     * each getter returns the value current at the time of the call.
     */
    static class PlayerStackFailoverConfig extends MediaConfigBase implements SlidingWindowConfig {
        /**
         * Eagerly created when the class loads, and exposed through the Lombok-generated static
         * getInstance.
         */
        @Getter
        @Nonnull
        private static final PlayerStackFailoverConfig instance = new PlayerStackFailoverConfig();
        /**
         * Failover is enabled by default.
         */
        @Nonnull
        private final ConfigurationValue<Boolean> mPlayerStackFailoverEnabled =
                newBooleanConfigValue("playback_playerStackFailoverEnabled_2", true);
        @Nonnull
        private final ConfigurationValue<Boolean> mPlayerStackFailoverErrorWildcardEnabled =
                newBooleanConfigValue("playback_playerStackFailoverErrorWildcardEnabled", false);
        /**
         * The config value is parsed as a semicolon-separated list of names. The default list
         * combines renderer and decryption errors from PlaybackError with license errors from
         * LicenseError.
         */
        @Nonnull
        private final ConfigurationValue<Set<String>> mPlayerStackFailoverHandledErrorSet =
                newSemicolonDelimitedStringSetConfigurationValue("playback_playerStackFailoverHandledErrorSet",
                        PlaybackError.RENDERER_DECRYPTION_FAILURE.name(),
                        PlaybackError.RENDERER_DECRYPTION_FAILURE_MISSING_KEY.name(),
                        PlaybackError.RENDERER_DECRYPTION_FAILURE_INSUFFICIENT_OUTPUT_PROTECTION.name(),
                        PlaybackError.RENDERER_DECRYPTION_FAILURE_UNSUPPORTED_OPERATION.name(),
                        PlaybackError.RENDERER_INITIALIZE_FAILED_CODEC_CONFIG.name(),
                        PlaybackError.RENDERER_INITIALIZE_FAILED.name(),
                        PlaybackError.INTERNAL_FATAL_ERROR.name(),
                        PlaybackError.SAMPLE_ADAPTION_FAILURE.name(),
                        LicenseError.GENERATE_CHALLENGE_FAILURE.name(),
                        LicenseError.PROCESS_RESPONSE_FAILURE.name(),
                        LicenseError.AIV_LICENSE_SERVICE_CALL_FAILURE.name(),
                        LicenseError.DRM_LICENSE_SERVICE_DOWNGRADE_SD.name());
        /**
         * The default window is 30 minutes, and the configured value is expressed in minutes.
         */
        @Nonnull
        private final TimeConfigurationValue mPlayerStackFailoverWindowLength =
                newTimeConfigurationValue("playback_playerStackFailoverWindowLength",
                        TimeSpan.fromMinutes(30), TimeUnit.MINUTES);
        /**
         * The default threshold is 3 fatal events.
         */
        @Nonnull
        private final ConfigurationValue<Integer> mPlayerStackFailoverThreshold =
                newIntConfigValue("playback_playerStackFailoverThreshold", 3);

        private PlayerStackFailoverConfig() {}

        public boolean getPlayerStackFailoverEnabled() {
            return mPlayerStackFailoverEnabled.getValue();
        }

        public boolean getPlayerStackFailoverErrorWildcardEnabled() {
            return mPlayerStackFailoverErrorWildcardEnabled.getValue();
        }

        @Nonnull
        public Set<String> getAutoEvalCanaryHandledErrorSet() {
            return mPlayerStackFailoverHandledErrorSet.getValue();
        }

        @Nonnull
        @Override
        public TimeSpan getSlidingWindowLength() {
            return mPlayerStackFailoverWindowLength.getValue();
        }

        @Override
        public int getSlidingWindowThreshold() {
            return mPlayerStackFailoverThreshold.getValue();
        }
    }

    /**
     * Singleton holder class.
     */
    private static class SingletonHolder {
        /**
         * Construction here reads the config, so the first getInstance call also fixes the
         * snapshot fields.
         */
        private static final PlayerStackFailoverPolicy INSTANCE =
                                            new PlayerStackFailoverPolicy(PlayerStackFailoverConfig.getInstance());
    }
}
