package com.amazon.avod.media.playback.support;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.util.SlidingWindowConfig;
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class consolidates the logic for the auto eval canary.
 *
 * Simply call {@link #shouldHandle(MediaException)} to determine if AutoEvalCanary is able to
 * handle the playback error. shouldHandle() will account for the config and current device to make
 * the outcome return correctly.
 *
 * If AutoEvalCanary is able to handle the playback error, call
 * {@link #shouldExecuteAction(MediaException)} to determine if the action the auto eval canary has
 * been triggered and should be acted upon. Otherwise, don't do anything with the error.
 * If it is OK to record this error and execute action, use the {@link #recordEvent(MediaException)}
 * method to maintain the correct thread/interdependent state.
 *
 * Usage:
 *
 *    if(AutoEvalCanaryPolicy.getInstance().shouldHandle(e)) {
 *        if(AutoEvalCanaryPolicy.getInstance().shouldExecuteAction(e)) {
 *          // Take whatever action is necessary here.... then call
 *         AutoEvalCanaryPolicy.getInstance().recordEvent(e)
 *       }
 *    }
 */
public class AutoEvalCanaryPolicy {

    /**
     * Guards the sliding window trackers so that recording and querying events are atomic.
     */
    private final Object mWindowMutex = new Object();

    private final AutoEvalCanaryConfig mConfig;
    private final SlidingWindowEventTracker mSuccessTracker;
    private final SlidingWindowEventTracker mExceptionTracker;
    private final PlaybackConfig mPlaybackConfig;

    /**
     * On an Amazon device, or with the canary disabled, shouldHandle returns false for every
     * event, including successes.
     */
    private final boolean mIsAutoEvalCanaryEnabled;
    private final boolean mIsAmazonDevice;
    private final boolean mIsAutoEvalCanaryErrorWildcardEnabled;
    // Config values are read once at construction and stay fixed for the lifetime of this policy.
    private final TimeSpan mSlidingWindowLength;
    private final int mSlidingWindowThreshold;
    private final Set<String> mHandledErrorSet;

    /**
     * Package level constructor taking all dependencies explicitly.
     */
    AutoEvalCanaryPolicy(@Nonnull final AutoEvalCanaryConfig autoEvalCanaryConfig,
            @Nonnull final SlidingWindowEventTracker exceptionTracker,
            @Nonnull final SlidingWindowEventTracker successTracker,
            @Nonnull final PlaybackConfig playbackConfig) {
        // exceptionTracker comes before successTracker in the parameter list; swapping the
        // arguments would count failures as successes and the reverse.
        mConfig = Preconditions.checkNotNull(autoEvalCanaryConfig, "autoEvalCanaryConfig");
        mSuccessTracker = Preconditions.checkNotNull(successTracker, "successTracker");
        mExceptionTracker = Preconditions.checkNotNull(exceptionTracker, "exceptionTracker");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");

        mIsAutoEvalCanaryEnabled = mConfig.isAutoEvalCanaryEnabled();
        mIsAmazonDevice = mPlaybackConfig.isAmazonDevice();
        mIsAutoEvalCanaryErrorWildcardEnabled = mConfig.isAutoEvalCanaryErrorWildcardEnabled();
        mSlidingWindowLength = mConfig.getSlidingWindowLength();
        mSlidingWindowThreshold = mConfig.getSlidingWindowThreshold();
        mHandledErrorSet = mConfig.getAutoEvalCanaryHandledErrorSet();
    }

    /**
     * @return Sole instance of this policy.
     */
    @Nonnull
    public static AutoEvalCanaryPolicy getInstance() {
        // The holder class loads on the first call, so the JVM's class initialization creates the
        // policy and its config lazily and only once.
        return SingletonHolder.INSTANCE;
    }

    private AutoEvalCanaryPolicy(@Nonnull final AutoEvalCanaryConfig autoEvalCanaryConfig) {
        // Both trackers are built from the same config, so the success and failure windows share
        // one length and threshold.
        this(autoEvalCanaryConfig,
                new SlidingWindowEventTracker(autoEvalCanaryConfig),
                new SlidingWindowEventTracker(autoEvalCanaryConfig),
                PlaybackConfig.getInstance());
    }

    /**
     * Record specified event.
     * @param exception The Exception that will be recorded in the autoeval canary. If null, this event is
     * considered a success.
     */
    public void recordEvent(@Nullable final MediaException exception) {
        synchronized (mWindowMutex) {
            // A null exception counts as a success and goes to the success tracker.
            final boolean wasSuccessfulEvent = (exception == null);
            final SlidingWindowEventTracker slidingWindowTracker = wasSuccessfulEvent ? mSuccessTracker : mExceptionTracker;
            // The timestamp is taken inside the lock, so events reach each tracker in timestamp
            // order.
            final TimeSpan eventTimestamp = TimeSpan.now();
            slidingWindowTracker.recordEvent(eventTimestamp);

            // The logged count always comes from the exception tracker, even when a success was
            // recorded.
            PlayerDLog.warnf("AutoEvalCanaryPolicy recorded %s event" +
                    "eventTimestamp: %s " +
                    "currentExceptionCount: %s " +
                    "exceptionWindowLength: %s " +
                    "exceptionWindowThreshold: %s",
                    wasSuccessfulEvent ? "SUCCESS" : "FAILURE",
                    eventTimestamp,
                    mExceptionTracker.getEventCount(),
                    mSlidingWindowLength,
                    mSlidingWindowThreshold);
        }
    }

    /**
     * @return true if the policy should take action based on the param exception.
     */
    public boolean shouldExecuteAction(@Nullable final MediaException exception) {
        synchronized (mWindowMutex) {
            // Reads only events already recorded; the event being asked about is not counted until
            // recordEvent is called with it.
            final SlidingWindowEventTracker slidingWindowTracker = (exception == null) ? mSuccessTracker : mExceptionTracker;
            return slidingWindowTracker.isEventCountGreaterThanOrEqualToThreshold();
        }
    }

    /**
     * @return true if the policy is interested in handling this error.
     */
    public boolean shouldHandle(@Nullable final MediaException exception) {
        final boolean canHandle;
        // The disabled and Amazon-device checks come first, so they override both the success rule
        // and the wildcard.
        if (!mIsAutoEvalCanaryEnabled || mIsAmazonDevice) {
            canHandle = false;
        } else if (exception == null) {
            // null exceptions are considered successes and should always be handled.
            canHandle = true;
        } else if (mIsAutoEvalCanaryErrorWildcardEnabled) {
            // The wildcard accepts every non-null exception without consulting the handled error
            // set.
            canHandle = true;
        } else {
            // Assumes the error code is an enum; any other MediaErrorCode implementation throws
            // ClassCastException. Matching is by exact, case-sensitive constant name.
            final String errorCode = ((Enum<?>) exception.getErrorCode()).name();
            canHandle = mHandledErrorSet.contains(errorCode);
        }
        return canHandle;
    }

    /**
     * @return Returns a simple string explaining the configuration of the policy.
     */
    @Nonnull
    public String getPolicyNote() {
        // Locale.US keeps the note's formatting independent of the device locale.
        return String.format(Locale.US,
                "windowLength: %s " +
                        "windowThreshold: %s " +
                        "errorSet: %s " +
                        "errorWildCardEnabled: %s",
                mSlidingWindowLength,
                mSlidingWindowThreshold,
                mHandledErrorSet,
                mIsAutoEvalCanaryErrorWildcardEnabled);
    }

    /**
     * Package level --- only AutoEvalCanaryPolicy should be able to construct it.
     * Use AutoEvalCanaryPolicy to handle this config.
     */
    static class AutoEvalCanaryConfig extends MediaConfigBase implements SlidingWindowConfig {
        /**
         * The sole config instance, created when this nested class initializes.
         */
        private static final AutoEvalCanaryConfig INSTANCE = new AutoEvalCanaryConfig();

        private final ConfigurationValue<Boolean> mAutoEvalCanaryEnabled =
                newBooleanConfigValue("playback_autoEvalCanaryEnabled", true);
        private final ConfigurationValue<Boolean> mAutoEvalCanaryErrorWildcardEnabled =
                newBooleanConfigValue("playback_autoEvalCanaryErrorWildcardEnabled", true);
        /**
         * Empty by default, so with the wildcard turned off no error is handled until codes are
         * configured, separated by semicolons.
         */
        private final ConfigurationValue<Set<String>> mAutoEvalCanaryHandledErrorSet =
                newSemicolonDelimitedStringSetConfigurationValue("playback_autoEvalCanaryHandledErrorSet", new String[0]);
        /**
         * The defaults are a 60-minute window and a threshold of 1, so a single tracked event in
         * the window reaches the threshold.
         */
        private final TimeConfigurationValue mAutoEvalCanaryWindowLength =
                newTimeConfigurationValue("playback_autoEvalCanaryWindowLength", TimeSpan.fromMinutes(60L), TimeUnit.MINUTES);
        private final ConfigurationValue<Integer> mAutoEvalCanaryThreshold =
                newIntConfigValue("playback_autoEvalCanaryThreshold", 1);

        @Nonnull
        public static AutoEvalCanaryConfig getInstance() {
            return INSTANCE;
        }

        private AutoEvalCanaryConfig() { }

        public boolean isAutoEvalCanaryEnabled() {
            return mAutoEvalCanaryEnabled.getValue();
        }

        public boolean isAutoEvalCanaryErrorWildcardEnabled() {
            return mAutoEvalCanaryErrorWildcardEnabled.getValue();
        }

        @Nonnull
        public Set<String> getAutoEvalCanaryHandledErrorSet() {
            return mAutoEvalCanaryHandledErrorSet.getValue();
        }

        @Override
        @Nonnull
        public TimeSpan getSlidingWindowLength() {
            return mAutoEvalCanaryWindowLength.getValue();
        }

        @Override
        public int getSlidingWindowThreshold() {
            return mAutoEvalCanaryThreshold.getValue();
        }

    }

    private static class SingletonHolder {
        private static final AutoEvalCanaryPolicy INSTANCE = new AutoEvalCanaryPolicy(AutoEvalCanaryConfig.getInstance());
    }
}
