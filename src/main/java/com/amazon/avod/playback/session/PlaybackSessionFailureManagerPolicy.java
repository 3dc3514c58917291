/*
 * Tracks recent playback failures in a time-based sliding window and decides whether a failure
 * should be handled and whether enough have piled up to warrant recovery. Callers first record
 * each failure with reportException, then ask shouldExecuteRecoveryAction. Both calls lock the
 * same mutex around the shared SlidingWindowEventTracker, which compares its event count against a
 * threshold. shouldHandle and the two license checks inspect a MediaException's error code, either
 * by enum name or by equality. The singleton wires one nested config object in as both the
 * policy's own settings and the tracker's SlidingWindowConfig, so the logged window values and the
 * enforced ones come from one source.
 */
package com.amazon.avod.playback.session;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.util.SlidingWindowConfig;
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Manages logic for determining when playback restarts are appropriate.
 */
public class PlaybackSessionFailureManagerPolicy {

    /**
     * Guards mExceptionTracker so that recording an event and checking the threshold never
     * interleave across threads; any new access to the tracker should lock it too.
     */
    private final Object mExceptionWindowMutex = new Object();
    private final PlaybackSessionFailureManagerConfig mConfig;
    /**
     * In the singleton this tracker is built from the same config as mConfig, so its window length
     * and threshold match the values logged and reported by getPolicyNote.
     */
    private final SlidingWindowEventTracker mExceptionTracker;
    private final PlaybackConfig mPlaybackConfig;

    /**
     * Package-private so collaborators can be injected; any null argument throws
     * NullPointerException from checkNotNull with the argument's name.
     */
    PlaybackSessionFailureManagerPolicy(@Nonnull final PlaybackSessionFailureManagerConfig playbackSessionFailureManagerConfig,
                                        @Nonnull final SlidingWindowEventTracker slidingWindowEventTracker,
                                        @Nonnull final PlaybackConfig playbackConfig) {
        mConfig = Preconditions.checkNotNull(playbackSessionFailureManagerConfig, "playbackSessionFailureManagerConfig");
        mExceptionTracker = Preconditions.checkNotNull(slidingWindowEventTracker, "slidingWindowEventTracker");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
    }

    @Nonnull
    public static PlaybackSessionFailureManagerPolicy getInstance() {
        // The holder idiom defers building the instance, and reading its config, until the first
        // call; JVM class initialization makes that creation happen once even under concurrent
        // calls.
        return SingletonHolder.INSTANCE;
    }

    private PlaybackSessionFailureManagerPolicy(@Nonnull final PlaybackSessionFailureManagerConfig playbackSessionFailureManagerConfig) {
        // The config serves as the tracker's SlidingWindowConfig, which it can do because it
        // implements that interface.
        this(playbackSessionFailureManagerConfig, new SlidingWindowEventTracker(playbackSessionFailureManagerConfig), PlaybackConfig.getInstance());
    }

    public void reportException() {
        synchronized (mExceptionWindowMutex) {
            // Taking the timestamp inside the lock keeps the order of recorded times the same as
            // the order of recordEvent calls.
            final TimeSpan now = TimeSpan.now();
            mExceptionTracker.recordEvent(now);

            // Window length and threshold are read from config on each call, so the log shows the
            // values in force at that moment.
            PlayerDLog.warnf("PlaybackSessionFailureManagerPolicy recorded exception "
                            + "eventTimestamp: %s "
                            + "currentExceptionCount: %s "
                            + "exceptionWindowLength: %s "
                            + "exceptionWindowThreshold: %s",
                    now, mExceptionTracker.getEventCount(), mConfig.getSlidingWindowLength(), mConfig.getSlidingWindowThreshold());
        }
    }

    /**
     * The time of the exceptions recorded via reportException() are tracked by this instance and compared to the value returned by
     * {@link PlaybackSessionFailureManagerConfig#getSlidingWindowLength()}. If the amount of
     * time recorded since the first recorded exception has passed then the first recorded exception is discarded. After all old
     * exceptions have been discarded this method indicates if the current set of exceptions is greater than or equal to the exception
     * window threshold value of this instance.
     *
     * @return {@code true} if the number of recorded exceptions is greater than or equal to
     * {@link PlaybackSessionFailureManagerConfig#getSlidingWindowThreshold()}, {@code false} otherwise.
     */
    public boolean shouldExecuteRecoveryAction() {
        synchronized (mExceptionWindowMutex) {
            // Per the javadoc, with the defaults of a 15-minute window and threshold 3, reports at
            // minutes 0, 5 and 10 make this true at minute 10; at minute 16 the first drops out,
            // two remain, and it returns false.
            return mExceptionTracker.isEventCountGreaterThanOrEqualToThreshold();
        }
    }

    public boolean shouldHandle(@Nonnull final MediaException mediaException) {
        Preconditions.checkNotNull(mediaException, "mediaException");

        // All three conditions must hold, and && short-circuits, so a disabled feature returns
        // false without checking the device or the error code.
        return mConfig.getPlaybackSessionFailureManagerEnabled()
                && !mPlaybackConfig.isAmazonDevice()
                && (mConfig.getHandledUnrecoverableErrorSet().contains(((Enum) mediaException.getErrorCode()).name()));
    }

    @Nonnull
    public String getPolicyNote() {
        // Locale.US keeps formatting independent of the device locale; every value is read from
        // config at call time.
        return String.format(Locale.US, "windowLength: %s windowThreshold: %s errorSet: %s",
                mConfig.getSlidingWindowLength(),
                mConfig.getSlidingWindowThreshold(),
                mConfig.getHandledUnrecoverableErrorSet());
    }

    public boolean shouldHandleLicenseUhdDowngradePolicy(@Nonnull final MediaException mediaException) {
        Preconditions.checkNotNull(mediaException, "mediaException");
        // The match is by name only, so any enum constant named DRM_LICENSE_SERVICE_DOWNGRADE_HD
        // satisfies this check, whatever enum type it belongs to.
        final String errorCode = ((Enum) mediaException.getErrorCode()).name();
        return LicenseError.DRM_LICENSE_SERVICE_DOWNGRADE_HD.name().equals(errorCode);
    }

    public boolean shouldHandleDrmLicenseServiceHandoffPromiseMismatch(@Nonnull final MediaException mediaException) {
        Preconditions.checkNotNull(mediaException, "mediaException");
        // Unlike the name-based checks, this uses equals against the LicenseError constant itself,
        // so only that exact value matches.
        return mediaException.getErrorCode().equals(LicenseError.DRM_LICENSE_SERVICE_HANDOFF_PROMISE_MISMATCH);
    }

    private static class SingletonHolder {
        private static final PlaybackSessionFailureManagerPolicy INSTANCE =
                new PlaybackSessionFailureManagerPolicy(PlaybackSessionFailureManagerConfig.getInstance());
    }

    /**
     * Provides static access to configuration values used by this {@link PlaybackSessionFailureManagerPolicy} implementation.
     */
    static class PlaybackSessionFailureManagerConfig extends MediaConfigBase implements SlidingWindowConfig {
        /**
         * Created eagerly when the nested class initializes, so every getInstance call shares
         * these configuration values.
         */
        private static final PlaybackSessionFailureManagerConfig INSTANCE = new PlaybackSessionFailureManagerConfig();

        private final ConfigurationValue<Boolean> mPlaybackSessionFailureManagerEnabled;
        private final ConfigurationValue<Set<String>> mHandledUnrecoverableErrorSet;
        private final TimeConfigurationValue mPlaybackSessionFailureManagerWindowLength;
        private final ConfigurationValue<Integer> mPlaybackSessionFailureManagerThreshold;

        @Nonnull
        public static PlaybackSessionFailureManagerConfig getInstance() {
            return INSTANCE;
        }

        private PlaybackSessionFailureManagerConfig() {
            // Default handled errors, stored as plain names, so PlaybackError and LicenseError
            // entries can share one set and are matched in shouldHandle only by name.
            final String[] defaultUnrecoverableErrors = {
                PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE.name(),
                PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE_MISSING_KEY.name(),
                PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE_INSUFFICIENT_OUTPUT_PROTECTION.name(),
                PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE_UNSUPPORTED_OPERATION.name(),
                PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED_CODEC_CONFIG.name(),
                PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED.name(),
                PlaybackException.PlaybackError.INTERNAL_FATAL_ERROR.name(),
                PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE.name(),
                LicenseError.GENERATE_CHALLENGE_FAILURE.name(),
                LicenseError.PROCESS_RESPONSE_FAILURE.name(),
                LicenseError.AIV_LICENSE_SERVICE_CALL_FAILURE.name(),
                PlaybackException.PlaybackError.RESTART_LIMIT_EXCEEDED.name(),
            };

            mPlaybackSessionFailureManagerEnabled = newBooleanConfigValue("playbackSessionFailureManagerEnabled", true);
            // The configured value is one semicolon-separated string; for example
            // "INTERNAL_FATAL_ERROR;RESTART_LIMIT_EXCEEDED" yields a set of two names.
            mHandledUnrecoverableErrorSet =
                    newSemicolonDelimitedStringSetConfigurationValue("handledUnrecoverableErrorSet", defaultUnrecoverableErrors);
            // Window length defaults to 15 minutes and is expressed in minutes.
            mPlaybackSessionFailureManagerWindowLength =
                    newTimeConfigurationValue("playbackSessionFailureManagerWindowLength", TimeSpan.fromMinutes(15), TimeUnit.MINUTES);
            // Threshold defaults to 3 events within the window.
            mPlaybackSessionFailureManagerThreshold = newIntConfigValue("playbackSessionFailureManagerThreshold", 3);
        }

        public boolean getPlaybackSessionFailureManagerEnabled() {
            return mPlaybackSessionFailureManagerEnabled.getValue();
        }

        @Nonnull
        public Set<String> getHandledUnrecoverableErrorSet() {
            return mHandledUnrecoverableErrorSet.getValue();
        }

        @Override
        @Nonnull
        public TimeSpan getSlidingWindowLength() {
            // Implements SlidingWindowConfig, so the tracker and the policy's log lines read this
            // same window length.
            return mPlaybackSessionFailureManagerWindowLength.getValue();
        }

        @Override
        public int getSlidingWindowThreshold() {
            // The tracker reads this through SlidingWindowConfig; shouldExecuteRecoveryAction is
            // true once the count in the window reaches this value.
            return mPlaybackSessionFailureManagerThreshold.getValue();
        }
    }
}
