/*
 * Holds the player's tunable settings, one typed configuration value per setting, each created by
 * a MediaConfigBase factory from a string key and a default. Callers reach the shared INSTANCE and
 * read settings through getters that mostly pass back getValue() unchanged. Some getters convert:
 * integer millisecond values become TimeSpan objects on each call, and two getters combine a
 * stored flag with a runtime check, a beta-build test or a weblab treatment. No getter writes any
 * state, so calls can come in any order.
 */
package com.amazon.avod.playback.player;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.util.BetaConfigProvider;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * All instance fields are final and set by their initialisers during construction, so each key is
 * registered once per instance, in declaration order.
 */
public class PlaybackConfig extends MediaConfigBase {

    /**
     * Shared instance created when the class is initialised; the constructor is package-private,
     * so code outside this package reads settings only through this field.
     */
    public static final PlaybackConfig INSTANCE = new PlaybackConfig();

    /**
     * Stored as a plain integer of milliseconds; getRenderedTimeCheckIntervalMillis wraps it in a
     * TimeSpan, so the default 1000 comes back as one second.
     */
    private final ConfigurationValue<Integer> mRenderedTimeCheckIntervalMillis = newIntConfigValue(
            "playback_RenderedTimeCheckIntervalMillis", 1000);

    /**
     * The default is true, so the watchdog runs unless the key is set to false.
     */
    private final ConfigurationValue<Boolean> mIsRendererActivityWatchdogEnabled =
            newBooleanConfigValue("playback_rendererActivityWatchdogEnabled", true);

    /**
     * A time value with millisecond unit; the default is 4000 ms, four times the default
     * rendered-time check interval of 1000 ms.
     */
    private final TimeConfigurationValue mRendererInactivityThreshold = newTimeConfigurationValue(
            "playback_rendererInactivityThresholdInMillis",
            TimeSpan.fromMilliseconds(4000),
            TimeUnit.MILLISECONDS);

    /**
     * Integer milliseconds, turned into a TimeSpan by getRealtimeDriftThresholdMillis; the default
     * is 250 ms.
     */
    private final ConfigurationValue<Integer> mRealtimeDriftThresholdMillis = newIntConfigValue(
            "playback_RealtimeRendererDriftThresholdMillis", 250);

    private final ConfigurationValue<Integer> mVideoRegionChangeInterpolationTimeMillis =
            newIntConfigValue("playback_VideoRegionChangeInterpolationTimeMillis", 300);

    /**
     * With the defaults, starting playback asks for 2000 ms of native buffer, while continuing
     * asks for only 50 ms, a ratio of 40 to 1.
     */
    private final ConfigurationValue<Integer> mNativeBufferRequiredForStartPlaybackInMs =
            newIntConfigValue("NativeBufferRequiredForStartPlaybackInMs", 2000);

    private final ConfigurationValue<Integer> mNativeBufferRequiredForContinueInMs =
            newIntConfigValue("NativeBufferRequiredForContinueInMs", 50);

    /**
     * A count of intervals, not a time; the default is 5.
     */
    private final ConfigurationValue<Integer> mConsecutiveLowFpsIntervalsRequired =
            newIntConfigValue("playback_consecutiveLowFpsIntervalsRequired", 5);

    private final TimeConfigurationValue mSeekTriggerProximityThreshold = newTimeConfigurationValue(
            "playback_seekTriggerProximityThresholdInMillis",
            TimeSpan.fromMilliseconds(100),
            TimeUnit.MILLISECONDS);

    /**
     * The default 10 s timeout below is 200 times this 50 ms sleep.
     */
    private final TimeConfigurationValue mRendererInitializeSleep = newTimeConfigurationValue(
            "rendererInitializeSleepMS",
            TimeSpan.fromMilliseconds(50),
            TimeUnit.MILLISECONDS);

    private final TimeConfigurationValue mRendererInitializeTimeout = newTimeConfigurationValue(
            "rendererInitializeTimeoutMS",
            TimeSpan.fromSeconds(10.0),
            TimeUnit.MILLISECONDS);

    private final TimeConfigurationValue mRendererUpdateStatisticsInterval =
            newTimeConfigurationValue("rendererUpdateStatisticsIntervalMS",
                    TimeSpan.fromSeconds(60.0),
                    TimeUnit.MILLISECONDS);

    private final TimeConfigurationValue mTimeToRenderBeforePostingResume =
            newTimeConfigurationValue("playback_timeRenderedBeforePostingResumeMS",
                    TimeSpan.fromMilliseconds(100), TimeUnit.MILLISECONDS);

    /**
     * Default of 3000 ms, stored with a millisecond unit like the other renderer timeouts.
     */
    private final TimeConfigurationValue mRendererTerminationTimeout =
            newTimeConfigurationValue("rendererTerminationTimeoutMS",
                    TimeSpan.fromMilliseconds(3000),
                    TimeUnit.MILLISECONDS);

    private final ConfigurationValue<Boolean> mPauseDownloadWhileStreaming =
            newBooleanConfigValue("playback_pauseDownloadWhileStreaming", true);

    // Minimum threshold to be considered timeWindowSpan when starting a playback
    private final TimeConfigurationValue mTimeWindowStartThreshold = newTimeConfigurationValue(
            "live_timeWindowStartThresholdMillis",
            TimeSpan.fromMilliseconds(10000),
            TimeUnit.MILLISECONDS);

    /**
     * The key carries a "_2" suffix, so it differs from any key without it; the default leaves the
     * setting off.
     */
    private final ConfigurationValue<Boolean> mRendererReuseEnabled =
            newBooleanConfigValue("playback_rendererReuseEnabled_2", false);

    private final ConfigurationValue<Boolean> mShouldUseRunningTasksNotOnThread = newBooleanConfigValue(
            "should_useRunningTasksNotOnTheSameThread", true);

    /**
     * Read from one string whose entries are split on semicolons; the default set holds the
     * external code names of one license error and two renderer decryption errors. Matching
     * against a configured set only works if those entries use the same names that
     * getExternalCode().getName() produces.
     */
    private final ConfigurationValue<Set<String>> mLicenseFailureErrorStrings =
            newSemicolonDelimitedStringSetConfigurationValue(
                    "playback_licenseFailuresErrorStrings",
                    new String[] {LicenseError.AIV_LICENSE_SERVICE_CALL_FAILURE.getExternalCode().getName(),
                    PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE_MISSING_KEY.getExternalCode().getName(),
                    PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE_EXPIRED_KEY.getExternalCode().getName()});

    /**
     * Same semicolon-delimited form as the license set; the default holds the external code names
     * of three content errors: disk error, missing file and unknown error.
     */
    private final ConfigurationValue<Set<String>> mCardCacheFailureErrorStrings =
            newSemicolonDelimitedStringSetConfigurationValue(
                    "playback_cardCacheFailureErrorStrings",
                    new String[] {ContentException.ContentError.DISK_ERROR.getExternalCode().getName(),
                    ContentException.ContentError.FILE_MISSING.getExternalCode().getName(),
                    ContentException.ContentError.UNKNOWN_ERROR.getExternalCode().getName()});

    /**
     * This flag and the two TnF flags after it default to false, so none of them takes effect
     * unless configured.
     */
    private final ConfigurationValue<Boolean> mShouldUseWidevineForTnf =
            newBooleanConfigValue("playback_shouldUseWidevineForTnf", false);

    private final ConfigurationValue<Boolean> mShouldForceOmxForTnf =
            newBooleanConfigValue("playback_shouldForceOmxForTnf", false);

    private final ConfigurationValue<Boolean> mShouldRestartOnCorruptFragment =
            newBooleanConfigValue("playback_shouldRestartOnCorruptFragment", true);

    private final ConfigurationValue<Boolean> mShouldForceMediaCodecMediaDrmForTnf =
            newBooleanConfigValue("playback_shouldForceMediaCodecMediaDrmForTnf", false);

    private final ConfigurationValue<Boolean> mIsAuditPingEnabled =
            newBooleanConfigValue("playback_auditPingEnabled", true);

    /**
     * Default start code 1 and stop code 3 are separate integers from the UOO status codes below,
     * even though the opt-out code also defaults to 1.
     */
    private final ConfigurationValue<Integer> mAuditPingStartCode =
            newIntConfigValue("playback_auditPingNielsenStartCode", 1);

    private final ConfigurationValue<Integer> mAuditPingStopCode =
            newIntConfigValue("playback_auditPingNielsenStopCode", 3);

    // OPT IN meaning enabling UOO switch in settings
    private final ConfigurationValue<Integer> mAuditPingUooStatusOptInCode =
            newIntConfigValue("playback_auditPingUooStatusOptInCode", 0);

    // OPT OUT meaning disabling UOO switch in settings
    private final ConfigurationValue<Integer> mAuditPingUooStatusOptOutCode =
            newIntConfigValue("playback_auditPingUooStatusOptOutCode", 1);

    private final ConfigurationValue<Boolean> mIsDrmSystemBusyRecoveryEnabled =
            newBooleanConfigValue("playback_isDrmSystemBusyRecoveryEnabled", true);

    private final ConfigurationValue<Boolean> mIsRendererBufferStatsEnabled =
            newBooleanConfigValue("playback_isRendererBufferStatsEnabled", true);

    private final ConfigurationValue<Boolean> mIsAVSyncStatsReportingEnabled =
            newBooleanConfigValue("playback_isAVSyncStatsReportingEnabled", true);

    private final ConfigurationValue<Boolean> mCanDisableCache =
            newBooleanConfigValue("playback_canDisableCache", true);

    private final ConfigurationValue<Boolean> mCanDisableDownloads =
            newBooleanConfigValue("playback_canDisableDownloads", true);

    /**
     * The general surface creation timeout defaults to 15000 ms, fifteen times the 1000 ms allowed
     * for quick clips.
     */
    private final TimeConfigurationValue mSurfaceCreationTimeout = newTimeConfigurationValue(
            "playback_surfaceCreationTimeoutMillis",
            TimeSpan.fromMilliseconds(15000),
            TimeUnit.MILLISECONDS);

    private final TimeConfigurationValue mSurfaceCreationTimeoutForQuickClips =
            newTimeConfigurationValue(
                    "playback_surfaceCreationTimeoutForQuickClipsMillis",
                    TimeSpan.fromMilliseconds(1000),
                    TimeUnit.MILLISECONDS);

    // Represents factor by which threshold time window
    // span to be used to start playback will increase on buffering/ streaming error
    private final ConfigurationValue<Float> mExponentialTimeWindowStartFactor =
            newFloatConfigValue("playback_exponentialTimeWindowStartFactor", 2);

    // Flag to enable exponential backoff of time window span used to start playback in case of
    // buffering/streaming error
    // Enabled by default
    private final ConfigurationValue<Boolean> mIsExponentialTimeWindowStartThresholdEnabled =
            newBooleanConfigValue("playback_exponentialTimeWindowStartThresholdEnabled", true);

    // Maximal threshold for exponential time window start
    private final TimeConfigurationValue mTimeWindowStartMaxThreshold =
            newTimeConfigurationValue("live_timeWindowStartMaxThresholdMillis",
                    TimeSpan.fromMilliseconds(60000), TimeUnit.MILLISECONDS);

    private final ConfigurationValue<Boolean> mShouldReportStreamMetaData =
            newBooleanConfigValue("playback_shouldReportStreamMetaData", true);

    private final ConfigurationValue<Boolean> mIsOutputDisplayChangeSupported =
            newBooleanConfigValue("playback_isOutputDisplayChangeSupported", true);

    /**
     * The default of 15 ms comes to about 66 ticks per second.
     */
    private final TimeConfigurationValue mPlaybackStateMachineTickInterval =
            newTimeConfigurationValue("playback_playbackStateMachineTickIntervalMillis",
                    TimeSpan.fromMilliseconds(15),
                    TimeUnit.MILLISECONDS);

    /**
     * Sizes are whole megabytes: 2 for audio, 8 for AVC video and 20 for HEVC video, so HEVC gets
     * two and a half times the AVC default.
     */
    private final ConfigurationValue<Integer> mNativeAudioBufferSizeMb =
            newIntConfigValue("playback_nativeAudioBufferSizeMb", 2);

    private final ConfigurationValue<Integer> mNativeAvcVideoBufferSizeMb =
            newIntConfigValue("playback_nativeAvcVideoBufferSizeMb", 8);

    private final ConfigurationValue<Integer> mNativeHevcVideoBufferSizeMb =
            newIntConfigValue("playback_nativeHevcVideoBufferSizeMb", 20);

    /**
     * The default of 250 ms gives four status events per second.
     */
    private final TimeConfigurationValue mPlaybackStatusEventIntervalMillis =
            newTimeConfigurationValue("playback_playbackStatusEventIntervalMillis",
                    TimeSpan.fromMilliseconds(250), TimeUnit.MILLISECONDS);

    private final ConfigurationValue<Boolean> mNonFrameAccurateAspectRatioHandlingEnabled =
            newBooleanConfigValue("playback_nonFrameAccurateAspectRatioHandlingEnabled", false);

    private final ConfigurationValue<Boolean> mShouldAppendTelevisionUiModeToTvClient =
            newBooleanConfigValue("playback_shouldAppendTelevisionUiModeToTvClient", true);

    /**
     * Read only through hackForceIntoTelevisionModeOnPipSupportedPlaybackActivity, which ignores
     * it on non-beta builds.
     */
    private final ConfigurationValue<Boolean> mHackForceIntoTelevisionModeOnPipSupportedPlaybackActivity = newBooleanConfigValue(
            "playback_hackForceIntoTelevisionModeOnPipSupportedPlaybackActivity", false);

    private final ConfigurationValue<Boolean> mShouldReportManifestFeatureToREX =
            newBooleanConfigValue("playback_shouldReportManifestFeatureToREX", true);

    private final ConfigurationValue<Boolean> mShouldDisableDolbyForAutoPlay =
            newBooleanConfigValue("playback_shouldDisableDolbyForAutoPlay", true);

    private final ConfigurationValue<Boolean> mShouldIncludeAvailabilityStartTimeForLiveStreamsSeek =
            newBooleanConfigValue("playback_shouldIncludeAvailabilityStartTimeForLiveStreamsSeek", true);

    private final ConfigurationValue<Boolean> mShouldLowerQualityOnAutoPlay =
            newBooleanConfigValue("playback_shouldLowerQualityOnAutoPlay", true);

    /**
     * Enum-valued setting whose default is MediaQuality.MEDIUM; the class argument names which
     * enum the stored value belongs to.
     */
    private final ConfigurationValue<MediaQuality> mMediaQualityForAutoPlay =
            newEnumConfigValue("playback_mediaQualityForAutoPlay", MediaQuality.MEDIUM, MediaQuality.class);

    private final ConfigurationValue<Boolean> mShouldPrewarmRenderer =
            newBooleanConfigValue("playback_shouldPrewarmRenderer", true);

    private final ConfigurationValue<Boolean> mShouldCancelPrsRequestOnPrepareStreamingResourcesAbort =
            newBooleanConfigValue("playback_shouldCancelPrsRequestOnPrepareStreamingResourcesAbort", true);

    private final ConfigurationValue<Boolean> mShouldEnableTokenExchange =
            newBooleanConfigValue("playback_ShouldEnableTokenExchange", true);

    /**
     * Entries are enum constant names as produced by name(), so a configured list must use those
     * exact spellings; the default contains only STREAM_SEEK_OVER.
     */
    private final ConfigurationValue<Set<String>> mSeekCausesUsingExactSeekPosition =
            newSemicolonDelimitedStringSetConfigurationValue(
                    "playback_seekCausesUsingExactSeekPosition",
                    new String[] {SeekAction.SeekCause.STREAM_SEEK_OVER.name()});

    private final ConfigurationValue<Boolean> mShouldPauseDownloadWhileAutoplay =
            newBooleanConfigValue("playback_shouldPauseDownloadWhileAutoplay", false);

    private final ConfigurationValue<Boolean> mUseFreshConsumptionIdForAuditPing =
            newBooleanConfigValue("playback_useFreshConsumptionIdForAuditPing", true);

    private final ConfigurationValue<Boolean> mReportPlaybackStartOnFirstFrameRender =
            newBooleanConfigValue("playback_reportPlaybackStartOnFirstFrameRender", true);

    /**
     * Package-private and empty; all setup happens in the field initialisers above.
     */
    PlaybackConfig() {
    }

    /** Which {@link MediaQuality} level should a viewer be limited to when autoplaying videos */
    public @Nonnull MediaQuality getMediaQualityForAutoPlay() {
        // Returns the configured enum constant, MEDIUM unless the key is set.
        return mMediaQualityForAutoPlay.getValue();
    }

    /** Whether to use auto plays lowered quality setting */
    public boolean shouldLowerQualityOnAutoPlay() {
        // Returns only the flag; the quality level itself comes from getMediaQualityForAutoPlay.
        return mShouldLowerQualityOnAutoPlay.getValue();
    }

    public boolean shouldUseRunningTasksNotOnThread() {
        return mShouldUseRunningTasksNotOnThread.getValue();
    }

    /**
     * Returned as stored with a millisecond unit; the default is 60000 ms.
     */
    public @Nonnull TimeSpan getTimeWindowStartMaxThreshold() {
        return mTimeWindowStartMaxThreshold.getValue();
    }

    public boolean isExponentialTimeWindowStartThresholdEnabled() {
        return mIsExponentialTimeWindowStartThresholdEnabled.getValue();
    }

    /**
     * Unboxes the stored Float to a primitive float.
     */
    public float getExponentialTimeWindowStartFactor() {
        return mExponentialTimeWindowStartFactor.getValue();
    }

    /**
     * Builds a new TimeSpan from the integer on every call; despite the name, the result is a
     * TimeSpan, not a count of milliseconds.
     */
    public TimeSpan getRenderedTimeCheckIntervalMillis() {
        return TimeSpan.fromMilliseconds(mRenderedTimeCheckIntervalMillis.getValue());
    }

    public boolean isRendererActivityWatchdogEnabled() {
        return mIsRendererActivityWatchdogEnabled.getValue();
    }

    public boolean isAuditPingEnabled() {
        return mIsAuditPingEnabled.getValue();
    }

    public int getAuditPingStartCode() {
        return mAuditPingStartCode.getValue();
    }

    public int getAuditPingStopCode() {
        return mAuditPingStopCode.getValue();
    }

    public @Nonnull TimeSpan getRendererInactivityThreshold() {
        return mRendererInactivityThreshold.getValue();
    }

    /**
     * Converts the integer setting, 250 by default, into a TimeSpan of that many milliseconds.
     */
    public TimeSpan getRealtimeDriftThresholdMillis() {
        return TimeSpan.fromMilliseconds(mRealtimeDriftThresholdMillis.getValue());
    }

    /**
     * The default gives a TimeSpan of 2000 ms; the companion getter below gives 50 ms for
     * continuing.
     */
    public TimeSpan getRequiredNativeBufferForStartPlayback() {
        return TimeSpan.fromMilliseconds(mNativeBufferRequiredForStartPlaybackInMs.getValue());
    }

    public TimeSpan getRequiredNativeBufferForContinuePlayback() {
        return TimeSpan.fromMilliseconds(mNativeBufferRequiredForContinueInMs.getValue());
    }

    /**
     * Converts the integer interpolation time, 300 by default, into a TimeSpan.
     */
    public TimeSpan getVideoRegionInterpolationTime() {
        return TimeSpan.fromMilliseconds(mVideoRegionChangeInterpolationTimeMillis.getValue());
    }

    /**
     * Unboxes the stored Integer; the default is 5.
     */
    public int getConsecutiveLowFpsIntervalsRequired() {
        return mConsecutiveLowFpsIntervalsRequired.getValue();
    }

    public TimeSpan getSeekTriggerProximityThreshold() {
        return mSeekTriggerProximityThreshold.getValue();
    }

    public TimeSpan getRendererInitializeSleepValue() {
        return mRendererInitializeSleep.getValue();
    }

    /**
     * Returns 10 s by default, stored with millisecond unit.
     */
    public TimeSpan getRendererInitializeTimeoutValue() {
        return mRendererInitializeTimeout.getValue();
    }

    public TimeSpan getRendererUpdateStatisticsInterval() {
        return mRendererUpdateStatisticsInterval.getValue();
    }

    public TimeSpan getTimeToRenderBeforePostingResume() {
        return mTimeToRenderBeforePostingResume.getValue();
    }

    public TimeSpan getRendererTerminationTimeout() {
        return mRendererTerminationTimeout.getValue();
    }

    public boolean shouldPauseDownloadWhileStreaming() {
        return mPauseDownloadWhileStreaming.getValue();
    }

    public TimeSpan getTimeWindowStartThreshold() {
        return mTimeWindowStartThreshold.getValue();
    }

    /**
     * Returns the set parsed from the semicolon-delimited setting, or the three default error
     * names.
     */
    public @Nonnull Set<String> getLicenseFailureErrorStrings() {
        return mLicenseFailureErrorStrings.getValue();
    }

    /**
     * Same form as the license set, but holding content error names.
     */
    public @Nonnull Set<String> getCardCacheFailureErrorStrings() {
        return mCardCacheFailureErrorStrings.getValue();
    }

    /**
     * Opt-out defaults to 1 and opt-in to 0, matching the field comments on which settings switch
     * each stands for.
     */
    public int getAuditPingUooStatusOptOutCode() {
        return mAuditPingUooStatusOptOutCode.getValue();
    }

    public int getAuditPingUooStatusOptInCode() {
        return mAuditPingUooStatusOptInCode.getValue();
    }

    public boolean isRendererReuseEnabled() {
        return mRendererReuseEnabled.getValue();
    }

    public boolean shouldUseWidevineForTnf() {
        return mShouldUseWidevineForTnf.getValue();
    }

    public boolean shouldForceOmxForTnf() {
        return mShouldForceOmxForTnf.getValue();
    }

    public boolean shouldForceMediaCodecMediaDrmForTnf() {
        return mShouldForceMediaCodecMediaDrmForTnf.getValue();
    }

    public boolean shouldRestartOnCorruptFragment() {
        return mShouldRestartOnCorruptFragment.getValue();
    }

    public boolean isDrmSystemBusyRecoveryEnabled() {
        return mIsDrmSystemBusyRecoveryEnabled.getValue();
    }

    public boolean isRendererBufferStatsEnabled() {
        return mIsRendererBufferStatsEnabled.getValue();
    }

    public boolean isAVSyncStatsReportingEnabled() {
        return mIsAVSyncStatsReportingEnabled.getValue();
    }

    public boolean canDisableCache() {
        return mCanDisableCache.getValue();
    }

    public boolean canDisableDownloads() {
        return mCanDisableDownloads.getValue();
    }

    /**
     * Used for regular playback; quick clips have their own, shorter timeout below.
     */
    public @Nonnull TimeSpan getPlayerSurfaceCreationTimeout() {
        return mSurfaceCreationTimeout.getValue();
    }

    public @Nonnull TimeSpan getPlayerSurfaceCreationTimeoutForQuickClips() {
        return mSurfaceCreationTimeoutForQuickClips.getValue();
    }

    /**
     * Unlike most boolean getters here, this one uses a "get" prefix; the default is true.
     */
    public boolean getShouldReportStreamMetaData() {
        return mShouldReportStreamMetaData.getValue();
    }

    public boolean isOutputDisplayChangeSupported() {
        return mIsOutputDisplayChangeSupported.getValue();
    }

    /**
     * Returns the tick interval, 15 ms unless configured.
     */
    public @Nonnull TimeSpan getPlaybackStateMachineTickInterval() {
        return mPlaybackStateMachineTickInterval.getValue();
    }

    public int getNativeAudioBufferSizeMb() {
        return mNativeAudioBufferSizeMb.getValue();
    }

    public int getNativeAvcVideoBufferSizeMb() {
        return mNativeAvcVideoBufferSizeMb.getValue();
    }

    /**
     * Returns whole megabytes, 20 by default.
     */
    public int getNativeHevcVideoBufferSizeMb() {
        return mNativeHevcVideoBufferSizeMb.getValue();
    }

    public @Nonnull TimeSpan getPlaybackStatusEventIntervalMillis() {
        return mPlaybackStatusEventIntervalMillis.getValue();
    }

    public boolean isNonFrameAccurateAspectRatioHandlingEnabled() {
        return mNonFrameAccurateAspectRatioHandlingEnabled.getValue();
    }

    public boolean shouldAppendTelevisionUiModeToTvClient() {
        return mShouldAppendTelevisionUiModeToTvClient.getValue();
    }

    public boolean hackForceIntoTelevisionModeOnPipSupportedPlaybackActivity() {
        // The && short-circuits, so the stored flag is read only on beta builds; on any other
        // build this returns false whatever the key holds. On a beta build with the default false,
        // it also returns false.
        return BetaConfigProvider.getInstance().provideBetaConfig().isBeta() &&
            mHackForceIntoTelevisionModeOnPipSupportedPlaybackActivity.getValue();
    }

    public boolean shouldReportManifestFeatureToREX() {
        return mShouldReportManifestFeatureToREX.getValue();
    }

    public boolean shouldDisableDolbyForAutoPlay() {
        return mShouldDisableDolbyForAutoPlay.getValue();
    }

    public boolean shouldIncludeAvailabilityStartTimeForLiveStreamsSeek() {
        return mShouldIncludeAvailabilityStartTimeForLiveStreamsSeek.getValue();
    }

    public boolean shouldPrewarmRenderer() {
        return mShouldPrewarmRenderer.getValue();
    }

    public boolean shouldCancelPrsRequestOnPrepareStreamingResourcesAbort() {
        return mShouldCancelPrsRequestOnPrepareStreamingResourcesAbort.getValue();
    }

    /**
     * Returns the set of seek cause names; callers compare cause names against it, so only causes
     * listed here use the exact seek position.
     */
    public @Nonnull Set<String> getSeekCausesUsingExactSeekPosition() {
        return mSeekCausesUsingExactSeekPosition.getValue();
    }

    public boolean shouldEnableTokenExchange() {
        // The weblab lookup runs on every call, before the stored flag is checked.
        final MobileWeblab tokenAuthGatingWeblab = 
                PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_MELLON_ANDROID_TOKEN_AUTH_GATING_WEBLAB_1233571");
        // True only when all three hold: the flag is on, the weblab was found and its current
        // treatment is not C. A missing weblab yields false rather than an exception, because the
        // null test comes before getCurrentTreatment. For example, flag true and treatment C gives
        // false; flag true and any other treatment gives true.
        return mShouldEnableTokenExchange.getValue()
                && tokenAuthGatingWeblab != null
                && tokenAuthGatingWeblab.getCurrentTreatment() != WeblabTreatment.C;
    }

    /**
     * Defaults to false, unlike shouldPauseDownloadWhileStreaming, which defaults to true.
     */
    public boolean shouldPauseDownloadWhileAutoplay() {
        return mShouldPauseDownloadWhileAutoplay.getValue();
    }
    
    /**
     * Defaults to true.
     */
    public boolean useFreshConsumptionIdForAuditPing() {
        return mUseFreshConsumptionIdForAuditPing.getValue();
    }

    public boolean shouldReportPlaybackStartOnFirstFrameRender() {
        // Defaults to true.
        return mReportPlaybackStartOnFirstFrameRender.getValue();
    }
}
