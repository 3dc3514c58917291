/*
 * Holds the server-typed settings that tune SyePlayer playback, and decides whether the player is
 * turned on at all. Each setting is a ConfigurationValue built by a ConfigBase factory from a key
 * and a default. Most getters simply return getValue on each call, so this class keeps no copy of
 * its own. isPlayerEnabled combines a device allow-list, a three-state switch and a beta check.
 * Two decoder getters pair a flag with an experiment looked up by key, and the max expected video
 * size getters clamp their result unless the caller asks them not to. One shared instance is
 * reached through getInstance and is built lazily by a nested holder class.
 */
package com.amazon.avod.util;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityConfig;

import java.util.Locale;

/**
 * Extends ConfigBase, whose enum, int, long, boolean and string factory methods create every
 * setting below. Java runs these field initializers after the super constructor call returns and
 * before the constructor body.
 */
public class SyeConfig extends ConfigBase {

    /**
     * States of the switch that decides whether SyePlayer is enabled.
     */
    private enum SyeSwitch {
        /**
         * Default state of the switch: isPlayerEnabled returns false for it unless the device is
         * on the allow-list.
         */
        OFF,
        /**
         * Hands the decision to BetaConfig.isInternalBeta, so only internal beta devices get the
         * player, again unless they are allow-listed.
         */
        BETA,
        /**
         * Turns the player on for every device, with no beta check.
         */
        ON,
    }

    /**
     * The main switch for enabling SyePlayer.
     */
    private final ConfigurationValue<SyeSwitch> mSyePlayerEnabled =
            newEnumConfigValue("SyeConfig_SyePlayerEnabled_4", SyeSwitch.OFF, SyeSwitch.class,
                    ConfigType.SERVER);
    /**
     * Used to check for internal beta users when the switch is set to BETA.
     */
    private final BetaConfig mBetaConfig;
    /**
     * This is the allow-list specifically for SyePlayer-enabled devices.
     */
    private final AllowlistBlocklistAvailabilityConfig mSyePlayerEnabledAllowList;
    /**
     * If there is no frame rate information, play 60 FPS by default.
     */
    private final ConfigurationValue<Integer> mDefaultFrameRate =
            newIntConfigValue("SyeConfig_DefaultFrameRate", 60, ConfigType.SERVER);
    /**
     * How frequently the player should notify listeners about playback statistics.
     */
    private final ConfigurationValue<Integer> mStatisticsNotificationIntervalMillis =
            newIntConfigValue("SyeConfig_StatisticsNotificationInterval", 5000, ConfigType.SERVER);

    /**
     * Seek padding in milliseconds, held as a long with a default of 5000 and returned unchanged
     * by getSeekPaddingMillis.
     */
    private final ConfigurationValue<Long> mSeekPaddingMillis =
            newLongConfigValue("SyeConfig_SeekPaddingMillis", 5000L, ConfigType.SERVER);

    /**
     * Live range in milliseconds, also a long defaulting to 5000, read by getLiveRangeMillis.
     */
    private final ConfigurationValue<Long> mLiveRangeMillis =
            newLongConfigValue("SyeConfig_LiveRangeMillis", 5000L, ConfigType.SERVER);

    /**
     * Egress contact time threshold, defaulting to 500 ms and returned as an int.
     */
    private final ConfigurationValue<Integer> mEgressContactTimeThresholdMillis =
            newIntConfigValue("SyeConfig_EgressContactTimeThresholdMillis", 500, ConfigType.SERVER);

    /**
     * On by default and read through getContinuePlayInBackground.
     */
    private final ConfigurationValue<Boolean> mContinuePlayInBackground =
            newBooleanConfigValue("SyeConfig_ContinuePlayInBackground", true, ConfigType.SERVER);

    /**
     * Both latency compensation switches default to true. This one is read by
     * getDynamicAudioLatencyCompensation and the next one by getRenderLatencyCompensation.
     */
    private final ConfigurationValue<Boolean> mDynamicAudioLatencyCompensation =
            newBooleanConfigValue("SyeConfig_DynamicAudioLatencyCompensation", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mRenderLatencyCompensation =
            newBooleanConfigValue("SyeConfig_RenderLatencyCompensation", true, ConfigType.SERVER);
    /**
     * After the prefix, the server key starts with a lowercase letter, unlike the first few keys,
     * so search for the exact string.
     */
    private final ConfigurationValue<Boolean> mSmoothFrameRenderingWithFixedOffset =
            newBooleanConfigValue("SyeConfig_smoothFrameRenderingWithFixedOffset", true, ConfigType.SERVER);
    /**
     * The HFR display width and height limits default to 1920 and 1080. Their getters return them
     * unclamped, unlike the max expected video size getters further down.
     */
    private final ConfigurationValue<Integer> mMaxHFRDisplayWidth =
            newIntConfigValue("SyeConfig_MaxHFRWidth", 1920, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mMaxHFRDisplayHeight =
            newIntConfigValue("SyeConfig_MaxHFRHeight", 1080, ConfigType.SERVER);
    /**
     * The two stall thresholds default to 0 and 1000 ms. They are separate values, and nothing
     * here relates one to the other.
     */
    private final ConfigurationValue<Integer> mPlayingStallThresholdMillis =
            newIntConfigValue("SyeConfig_PlayingStallThresholdMillis", 0, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mStallPlayingThresholdMillis =
            newIntConfigValue("SyeConfig_StallPlayingThresholdMillis", 1000, ConfigType.SERVER);
    /**
     * Three height caps by media quality default to 396, 540 and 720 in rising order. Nothing here
     * keeps them ordered if the server changes one of them.
     */
    private final ConfigurationValue<Integer> mMaxResolutionHeightMediaQualityLowest =
            newIntConfigValue("SyeConfig_MaxResolutionHeightMediaQualityLowest", 396, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mMaxResolutionHeightMediaQualityLow =
            newIntConfigValue("SyeConfig_MaxResolutionHeightMediaQualityLow", 540, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mMaxResolutionHeightMediaQualityMedium =
            newIntConfigValue("SyeConfig_MaxResolutionHeightMediaQualityMedium", 720, ConfigType.SERVER);
    /**
     * Off by default. The URL and channel id below default to empty strings and are returned as
     * they are, with no checks here.
     */
    private final ConfigurationValue<Boolean> mUseStaticCloudFrontUrl =
            newBooleanConfigValue("SyeConfig_UseStaticCloudFrontUrl", false, ConfigType.SERVER);
    private final ConfigurationValue<String> mStaticCloudFrontUrl =
            newStringConfigValue("SyeConfig_StaticCloudFrontUrl", "", ConfigType.SERVER);
    /**
     * The server key is SyeConfig_StaticCloudChannelId, which differs from the field and getter
     * names, so look the setting up by that exact string.
     */
    private final ConfigurationValue<String> mStaticCloudFrontChannelId =
            newStringConfigValue("SyeConfig_StaticCloudChannelId", "", ConfigType.SERVER);
    /**
     * The retry timeout defaults to 15000 ms and the fallback timeout to 30000 ms. Both are plain
     * ints, and no relation between them is enforced here.
     */
    private final ConfigurationValue<Integer> mMaxRetryTimeoutMillis =
            newIntConfigValue("SyeConfig_MaxRetryTimeoutMillis", 15000, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mMaxFallbackTimeoutMillis =
            newIntConfigValue("SyeConfig_MaxFallbackTimeoutMillis", 30000, ConfigType.SERVER);
    /**
     * The key spells DisableMidstreamFallback with a lowercase s, while the field and getter use
     * MidStream.
     */
    private final ConfigurationValue<Boolean> mDisableMidStreamFallback =
            newBooleanConfigValue("SyeConfig_DisableMidstreamFallback", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mReportFatalForFallback =
            newBooleanConfigValue("SyeConfig_ReportFatalForFallback", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mDeferAudioVideoStreamChangeCallbacks =
            newBooleanConfigValue("SyeConfig_deferAudioVideoStreamChangeCallbacks", false, ConfigType.SERVER);
    /**
     * The key string carries the Aync spelling used by the field and getter. Changing the string
     * changes which server setting is read.
     */
    private final ConfigurationValue<Boolean> mShouldEnableLazyPrepareAync =
            newBooleanConfigValue("SyeConfig_shouldEnableLazyPrepareAync", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mStopPlaybackBeforeCDNFailover =
            newBooleanConfigValue("SyeConfig_stopPlaybackBeforeCDNFailover", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mUpdateLiveHeadWhilePausing =
            newBooleanConfigValue("SyeConfig_updateLiveHeadWhilePausing", true, ConfigType.SERVER);
    /**
     * Off by default. Its getter is named validateConcurrencyLimit instead of taking the get
     * prefix used by the others.
     */
    private final ConfigurationValue<Boolean> mValidateConcurrencyLimit =
            newBooleanConfigValue("SyeConfig_validateConcurrencyLimit", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mAudioStereoFallback =
            newBooleanConfigValue("SyeConfig_audioStereoFallback", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mSendBufferStopEvent =
            newBooleanConfigValue("SyeConfig_sendBufferStopEvent", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mSlowDeviceMode =
            newBooleanConfigValue("SyeConfig_slowDeviceMode", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mDisableTimeshift =
            newBooleanConfigValue("SyeConfig_disableTimeshift", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mUseDynamicLatencyCompensationEC3 =
            newBooleanConfigValue("SyeConfig_useDynamicLatencyCompensationEC3", false, ConfigType.SERVER);
    /**
     * Several settings come in pairs: a general value and an InMultiview value, each with its own
     * key and default. For async audio the defaults are false and true. The getters never choose
     * between the two, so the caller has to pick the one that matches its playback mode.
     */
    private final ConfigurationValue<Boolean> mAsyncAudioMode =
            newBooleanConfigValue("SyeConfig_useAsyncAudioMode", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mAsyncAudioModeInMultiview =
            newBooleanConfigValue("SyeConfig_useAsyncAudioModeInMultiview", true, ConfigType.SERVER);

    /**
     * Single poll thread mode defaults to false, and so does the single video thread flag on the
     * next field.
     */
    private final ConfigurationValue<Boolean> mSinglePollThread =
            newBooleanConfigValue("SyeConfig_useSinglePollMode", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mSingleVideoThread =
            newBooleanConfigValue("SyeConfig_useSingleVideoThread", false, ConfigType.SERVER);
    /**
     * This flag is not enough on its own: getReuseVideoDecoder also requires an experiment in
     * treatment T1.
     */
    private final ConfigurationValue<Boolean> mReuseVideoDecoder =
            newBooleanConfigValue("SyeConfig_reuseVideoDecoder", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mUseCircularDomainSelection =
            newBooleanConfigValue("SyeConfig_useCircularDomainSelection", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mUseInfiniteCircularDomainSelection =
            newBooleanConfigValue("SyeConfig_useInfiniteCircularDomainSelection", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mVerboseAvSyncLogging =
            newBooleanConfigValue("SyeConfig_verboseAvSyncLogging", false, ConfigType.SERVER);
    /**
     * Separate decoding and rendering handlers default to false in general and true in multiview.
     * The high-priority thread pair below has the same defaults.
     */
    private final ConfigurationValue<Boolean> mUseSeparateHandlersForDecodingAndRendering =
            newBooleanConfigValue("SyeConfig_useSeparateHandlersForDecodingAndRendering", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mUseSeparateHandlersForDecodingAndRenderingInMultiview =
            newBooleanConfigValue("SyeConfig_useSeparateHandlersForDecodingAndRenderingInMultiview", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mUseHighPriorityThreadsForDecodingAndRendering =
            newBooleanConfigValue("SyeConfig_useHighPriorityThreadsForDecodingAndRendering", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mUseHighPriorityThreadsForDecodingAndRenderingInMultiview =
            newBooleanConfigValue("SyeConfig_useHighPriorityThreadsForDecodingAndRenderingInMultiview", true, ConfigType.SERVER);
    /**
     * The AudioTrack buffer size factor defaults to 2, or to 4 in multiview, and is returned
     * without any bounds check.
     */
    private final ConfigurationValue<Integer> mAudioTrackBufferSizeMultiplicationFactor =
            newIntConfigValue("SyeConfig_AudioTrackBufferSizeMultiplicationFactor", 2, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mAudioTrackBufferSizeMultiplicationFactorInMultiview =
            newIntConfigValue("SyeConfig_AudioTrackBufferSizeMultiplicationFactorInMultiview", 4, ConfigType.SERVER);
    /**
     * The video submit limit in milliseconds is 16 in general and 33 in multiview.
     */
    private final ConfigurationValue<Integer> mSubmitVideoLimitMillis =
            newIntConfigValue("SyeConfig_SubmitVideoLimitMillis", 16, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mSubmitVideoLimitMillisInMultiview =
            newIntConfigValue("SyeConfig_SubmitVideoLimitMillisInMultiview", 33, ConfigType.SERVER);
    /**
     * Both non-blocking partial audio write flags default to false.
     */
    private final ConfigurationValue<Boolean> mUseNonBlockingModeForPartialAudioWrites =
            newBooleanConfigValue("SyeConfig_UseNonBlockingModeForPartialAudioWrites", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mUseNonBlockingModeForPartialAudioWritesInMultiview =
            newBooleanConfigValue("SyeConfig_UseNonBlockingModeForPartialAudioWritesInMultiview", false, ConfigType.SERVER);
    /**
     * The poll handler thread counts default to 1 in both modes.
     */
    private final ConfigurationValue<Integer> mLegacyPollHandlerThreadCount =
            newIntConfigValue("SyeConfig_LegacyPollHandlerThreadCount", 1, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mLegacyPollHandlerThreadCountInMultiview =
            newIntConfigValue("SyeConfig_LegacyPollHandlerThreadCountInMultiview", 1, ConfigType.SERVER);
    /**
     * The raw max expected video sizes default to 1920 wide and 1080 high in both modes. The
     * getters clamp them to those same numbers unless told to ignore the cap, so raising the
     * server value only changes the result for callers that pass true.
     */
    private final ConfigurationValue<Integer> mMaxExpectedVideoWidth =
            newIntConfigValue("SyeConfig_MaxExpectedVideoWidth", 1920, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mMaxExpectedVideoWidthInMultiview =
            newIntConfigValue("SyeConfig_MaxExpectedVideoWidthInMultiview", 1920, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mMaxExpectedVideoHeight =
            newIntConfigValue("SyeConfig_MaxExpectedVideoHeight", 1080, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mMaxExpectedVideoHeightInMultiview =
            newIntConfigValue("SyeConfig_MaxExpectedVideoHeightInMultiview", 1080, ConfigType.SERVER);
    // Config to turn on the flag for average latency should be used or not.
    private final ConfigurationValue<Boolean> mUseAverageHwLatency =
            newBooleanConfigValue("SyeConfig_UseAverageHwLatency", false, ConfigType.SERVER);
    /**
     * Audio-specific companion of the average hardware latency flag above, also false by default.
     */
    private final ConfigurationValue<Boolean> mUseAverageHwLatencyForAudio =
            newBooleanConfigValue("SyeConfig_UseAverageHwLatencyForAudio", false, ConfigType.SERVER);
    /**
     * Off by default and read by shouldUseSyeSurfaceViewWithSync.
     */
    private final ConfigurationValue<Boolean> mUseSurfaceViewWithSync =
            newBooleanConfigValue("SyeConfig_useSurfaceViewWithSync", false, ConfigType.SERVER);

    /**
     * Config to control whether SYE autoplay should be enabled behind a server side flag.
     */
    private final ConfigurationValue<Boolean> mSyeLauncherAutoplayEnabled =
            newBooleanConfigValue("SyeConfig_syeLauncherAutoplayEnabled", false, ConfigType.SERVER);

    /**
     * Config to limit the maximum render latency value.
     */
    private final ConfigurationValue<Integer> mMaxRenderLatencyMillis =
            newIntConfigValue("SyeConfig_MaxRenderLatencyMillis", 30, ConfigType.SERVER);

    /**
     * Config to enable the weblab for SYE launcher autoplay.
     */
    private final ConfigurationValue<Boolean> mSyeLauncherAutoplayWeblabEnabled =
            newBooleanConfigValue("SyeConfig_syeLauncherAutoplayWeblabEnabled", false, ConfigType.SERVER);

    /**
     * Config to avoid audiotrack calls in autoplay
     */
    private final ConfigurationValue<Boolean> mSyeLauncherAutoplayAvoidAudiotrackCalls =
            newBooleanConfigValue("SyeConfig_syeLauncherAutoplayAvoidAudiotrackCalls", true, ConfigType.SERVER);

    /**
     * Config to avoid playback heartbeat in autoplay
     */
    private final ConfigurationValue<Boolean> mSyeLauncherAutoplayAvoidPlaybackHeartbeat =
            newBooleanConfigValue("SyeConfig_syeLauncherAutoplayAvoidPlaybackHeartbeat", true, ConfigType.SERVER);

    /**
     * Config for the maximum video frame drop limit.
     */
    private final ConfigurationValue<Integer> mMaxDropLimitVideo =
            newIntConfigValue("SyeConfig_maxDropLimitVideo", 33, ConfigType.SERVER);

    /**
     * Config to prefer the Dolby Vision decoder.
     */
    private final ConfigurationValue<Boolean> mPreferDolbyVisionDecoder =
            newBooleanConfigValue("SyeConfig_preferDolbyVisionDecoder", false, ConfigType.SERVER);

    /**
     * Config to use a minimum HEVC input buffer size of 2MB.
     */
    private final ConfigurationValue<Boolean> mHevcMinInputBufferSize2Mb =
            newBooleanConfigValue("SyeConfig_hevcMinInputBufferSize2Mb", false, ConfigType.SERVER);

    /**
     * Config to enable the optimizations for Multi-View Audio Focus Switch in the SYE player.
     */
    private final ConfigurationValue<Boolean> mFastAudioFocusSwitchOptimizationEnabledInMultiview =
            newBooleanConfigValue("SyeConfig_fastAudioFocusSwitchOptimizationEnabledInMultiview", true, ConfigType.SERVER);

    /**
     * Config to enable audio sample replacement.
     */
    private final ConfigurationValue<Boolean> mSupportsAudioSampleReplace =
            newBooleanConfigValue("SyeConfig_supportsAudioSampleReplace", false, ConfigType.SERVER);

    /**
     * Config for the margin reserved when dequeuing audio and video samples.
     */
    private final ConfigurationValue<Integer> mAudioVideoSampleDequeueMarginMillis =
            newIntConfigValue("SyeConfig_audioVideoSampleDequeueMarginMillis", 0, ConfigType.SERVER);

    /**
     * Configuration to enable reporting of non fatal errors when autoplay fails to play video.
     */
    private final ConfigurationValue<Boolean> mReportNonFatalForAutoplaySurfaceCreationError =
            newBooleanConfigValue("SyeConfig_reportNonFatalForAutoplaySurfaceCreationError", true, ConfigType.SERVER);

    /**
     * @return Singleton instance of this class.
     */
    public static SyeConfig getInstance() {
        // SingletonHolder is initialized on the first call here. The instance, with its beta
        // config and allow-list, is therefore created at that point and not when SyeConfig itself
        // is loaded.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Protected rather than private, so code in this package or a subclass can build its own
     * instance apart from the singleton.
     */
    protected SyeConfig() {
        // The name is passed to ConfigBase. The field initializers that create every config value
        // run only after this call returns.
        super("SyeConfig");
        // Fetched once here and reused by every later isPlayerEnabled call on this instance.
        mBetaConfig = BetaConfigProvider.getInstance().provideBetaConfig();
        // The allow-list key is the switch key without its _4 suffix, so the two are separate
        // server settings.
        mSyePlayerEnabledAllowList = new AllowlistBlocklistAvailabilityConfig("SyeConfig_SyePlayerEnabled",
                false);
    }

    /**
     * @return {@code true} if SyePlayer should be used, either because the device is on the allow-list
     * or because the switch (and, for BETA, the internal beta mode) enables it.
     */
    public boolean isPlayerEnabled() {
        // The allow-list is checked first and wins outright: an allow-listed device gets true even
        // when the switch is OFF.
        if (mSyePlayerEnabledAllowList.isAvailableForDevice()) {
            return true;
        }
        // The switch is read only for devices that are not allow-listed. With the OFF default and
        // no server change, the method returns false.
        SyeSwitch syeSwitch = mSyePlayerEnabled.getValue();
        // Example: with BETA on a device where isInternalBeta is false, the result is false. The
        // same device gets true once the switch is ON.
        switch (syeSwitch) {
            case OFF:
                return false;
            case BETA:
                return mBetaConfig.isInternalBeta();
            case ON:
                return true;
            // Not reachable with the three current constants. A constant added to SyeSwitch
            // without its own case lands here and throws an exception naming it, instead of
            // silently picking a result.
            default: throw new IllegalArgumentException(String.format(
                    Locale.US, "Please handle new SyeSwitch state: %s", syeSwitch.name()
            ));
        }
    }

    /**
     * @return The default frame rate to be assumed if it is not specified.
     */
    public int getDefaultFrameRate() {
        // The Integer is unboxed to int. The default of 60 applies when no frame rate is known.
        return mDefaultFrameRate.getValue();
    }

    /**
     * @return How frequently the player should notify listeners about playback statistics.
     */
    public int getStatisticsNotificationIntervalMillis() {
        // The default of 5000 means one statistics notification every five seconds.
        return mStatisticsNotificationIntervalMillis.getValue();
    }

    public long getSeekPaddingMillis() {
        // Returned as a long because the setting was created with newLongConfigValue, unlike the
        // int-valued thresholds.
        return mSeekPaddingMillis.getValue();
    }

    public long getLiveRangeMillis() {
        return mLiveRangeMillis.getValue();
    }

    public int getEgressContactTimeThresholdMillis() {
        // Default 500 ms.
        return mEgressContactTimeThresholdMillis.getValue();
    }

    /**
     * Default true.
     */
    public boolean getContinuePlayInBackground() {
        return mContinuePlayInBackground.getValue();
    }

    /**
     * Default true.
     */
    public boolean getDynamicAudioLatencyCompensation() {
        return mDynamicAudioLatencyCompensation.getValue();
    }

    public boolean getSmoothFrameRenderingWithFixedOffset() {
        return mSmoothFrameRenderingWithFixedOffset.getValue();
    }

    public boolean getRenderLatencyCompensation() {
        return mRenderLatencyCompensation.getValue();
    }

    public int getMaxHFRDisplayWidth() {
        return mMaxHFRDisplayWidth.getValue();
    }

    public int getMaxHFRDisplayHeight() {
        return mMaxHFRDisplayHeight.getValue();
    }

    public int getPlayingStallThresholdMillis() {
        return mPlayingStallThresholdMillis.getValue();
    }

    public int getStallPlayingThresholdMillis() {
        return mStallPlayingThresholdMillis.getValue();
    }

    /**
     * The three quality caps are read independently. A caller mapping quality to height gets 396,
     * 540 or 720 by default.
     */
    public int getMaxResolutionHeightMediaQualityLowest() { return mMaxResolutionHeightMediaQualityLowest.getValue(); }

    public int getMaxResolutionHeightMediaQualityLow() { return mMaxResolutionHeightMediaQualityLow.getValue(); }

    public int getMaxResolutionHeightMediaQualityMedium() { return mMaxResolutionHeightMediaQualityMedium.getValue(); }

    public boolean getUseStaticCloudFrontUrl() { return mUseStaticCloudFrontUrl.getValue(); }

    /**
     * May return the empty default, since no fallback value is substituted here.
     */
    public String getStaticCloudFrontUrl() { return mStaticCloudFrontUrl.getValue(); }

    public String getStaticCloudFrontChannelId() { return mStaticCloudFrontChannelId.getValue(); }

    /**
     * Default 15000 ms.
     */
    public int getMaxRetryTimeoutMillis() { return mMaxRetryTimeoutMillis.getValue(); }

    /**
     * Default 30000 ms.
     */
    public int getMaxFallbackTimeoutMillis() { return mMaxFallbackTimeoutMillis.getValue(); }

    /**
     * Default true, read from the DisableMidstreamFallback key.
     */
    public boolean getDisableMidStreamFallback() { return mDisableMidStreamFallback.getValue(); }

    /**
     * Default true.
     */
    public boolean getReportFatalForFallback() { return mReportFatalForFallback.getValue(); }

    public boolean getDeferAudioVideoStreamChangeCallbacks() {
        return mDeferAudioVideoStreamChangeCallbacks.getValue();
    }

    /**
     * Default true.
     */
    public boolean getShouldEnableLazyPrepareAync() {
        return mShouldEnableLazyPrepareAync.getValue();
    }

    /**
     * Default true.
     */
    public boolean getStopPlaybackBeforeCDNFailover() {
        return mStopPlaybackBeforeCDNFailover.getValue();
    }

    public boolean getUpdateLiveHeadWhilePausing() { return mUpdateLiveHeadWhilePausing.getValue(); }

    /**
     * Default false. Unlike the others, this getter has no get prefix.
     */
    public boolean validateConcurrencyLimit() {
        return mValidateConcurrencyLimit.getValue();
    }

    public boolean getAudioStereoFallback() {
        return mAudioStereoFallback.getValue();
    }

    public boolean getSendBufferStopEvent() {
        return mSendBufferStopEvent.getValue();
    }

    public boolean getSlowDeviceMode() {
        return mSlowDeviceMode.getValue();
    }

    /**
     * Default false.
     */
    public boolean getDisableTimeshift() {
        return mDisableTimeshift.getValue();
    }

    public boolean getUseDynamicLatencyCompensationEC3() {
        return mUseDynamicLatencyCompensationEC3.getValue();
    }

    public boolean getAsyncAudioMode() {
        return mAsyncAudioMode.getValue();
    }

    /**
     * Returns only the multiview value, defaulting to true. For the general value, with a default
     * of false, call getAsyncAudioMode.
     */
    public boolean getAsyncAudioModeInMultiview() {
        return mAsyncAudioModeInMultiview.getValue();
    }

    public boolean getSinglePollThread() {
        return mSinglePollThread.getValue();
    }

    public boolean getSingleVideoThread() {
        return mSingleVideoThread.getValue();
    }

    public boolean getReuseVideoDecoder() {
        // The lookup by key runs on every call, even when the config flag is false, because it
        // happens before the return expression. The && order matters: the null check comes before
        // getCurrentTreatment, so a missing experiment gives false instead of a
        // NullPointerException. Example: with the flag true and the experiment in T1 the result is
        // true, and with any other treatment it is false.
        final MobileWeblab reuseVdecoderWeblab = PlaybackWeblabs.getPlaybackWeblabs()
                .get("SYE_ANDROID_REUSE_VIDEO_DECODER_921541");
        // Requires the config, and the weblab to be present and in treatment T1
        return mReuseVideoDecoder.getValue()
                && reuseVdecoderWeblab != null
                && reuseVdecoderWeblab.getCurrentTreatment() == WeblabTreatment.T1;
    }

    /**
     * Default false.
     */
    public boolean getVerboseAvSyncLogging() {
        return mVerboseAvSyncLogging.getValue();
    }

    public boolean getUseSeparateHandlersForDecodingAndRendering() {
        return mUseSeparateHandlersForDecodingAndRendering.getValue();
    }

    public boolean getUseSeparateHandlersForDecodingAndRenderingInMultiview() {
        return mUseSeparateHandlersForDecodingAndRenderingInMultiview.getValue();
    }

    public boolean getUseHighPriorityThreadsForDecodingAndRendering() {
        return mUseHighPriorityThreadsForDecodingAndRendering.getValue();
    }

    public boolean getUseHighPriorityThreadsForDecodingAndRenderingInMultiview() {
        return mUseHighPriorityThreadsForDecodingAndRenderingInMultiview.getValue();
    }

    /**
     * Returns only the general factor, 2 by default. Multiview callers need the InMultiview
     * variant to get 4.
     */
    public int getAudioTrackBufferSizeMultiplicationFactor() {
        return mAudioTrackBufferSizeMultiplicationFactor.getValue();
    }
    
    public int getAudioTrackBufferSizeMultiplicationFactorInMultiview() {
        return mAudioTrackBufferSizeMultiplicationFactorInMultiview.getValue();
    }
    
    /**
     * Default 16 ms. The multiview variant defaults to 33 ms.
     */
    public int getSubmitVideoLimitMillis() {
        return mSubmitVideoLimitMillis.getValue();
    }
    
    public int getSubmitVideoLimitMillisInMultiview() {
        return mSubmitVideoLimitMillisInMultiview.getValue();
    }

    public boolean getUseNonBlockingModeForPartialAudioWrites() {
        return mUseNonBlockingModeForPartialAudioWrites.getValue();
    }
    
    public boolean getUseNonBlockingModeForPartialAudioWritesInMultiview() {
        return mUseNonBlockingModeForPartialAudioWritesInMultiview.getValue();
    }
    
    /**
     * Default 1. The multiview variant also defaults to 1.
     */
    public int getLegacyPollHandlerThreadCount() {
        return mLegacyPollHandlerThreadCount.getValue();
    }
    
    public int getLegacyPollHandlerThreadCountInMultiview() {
        return mLegacyPollHandlerThreadCountInMultiview.getValue();
    }
    
    // Unless the cap is ignored, the configured value is limited to 1920
    @SuppressWarnings("InconsistentOverloads")
    public int getMaxExpectedVideoWidth(final boolean ignoreCap) {
        // Example: with a server value of 3840, ignoreCap false gives min(3840, 1920) = 1920 and
        // ignoreCap true gives 3840. A value of 1280 gives 1280 either way.
        return ignoreCap ? mMaxExpectedVideoWidth.getValue() : Math.min(mMaxExpectedVideoWidth.getValue(), 1920);
    }
    
    @SuppressWarnings("InconsistentOverloads")
    public int getMaxExpectedVideoWidthInMultiview(final boolean ignoreCap) {
        // Same clamp for the multiview value. Only the cap is shared; the configured value comes
        // from its own key.
        return ignoreCap ? mMaxExpectedVideoWidthInMultiview.getValue() : Math.min(mMaxExpectedVideoWidthInMultiview.getValue(), 1920);
    }
    
    // Unless the cap is ignored, the configured value is limited to 1080
    @SuppressWarnings("InconsistentOverloads")
    public int getMaxExpectedVideoHeight(final boolean ignoreCap) {
        // Example: a server value of 2160 yields 1080 unless ignoreCap is true, in which case 2160
        // is returned. Smaller values pass through unchanged.
        return ignoreCap ? mMaxExpectedVideoHeight.getValue() : Math.min(mMaxExpectedVideoHeight.getValue(), 1080);
    }
    
    @SuppressWarnings("InconsistentOverloads")
    public int getMaxExpectedVideoHeightInMultiview(final boolean ignoreCap) {
        // The multiview height is clamped to 1080 in the same way.
        return ignoreCap ? mMaxExpectedVideoHeightInMultiview.getValue() : Math.min(mMaxExpectedVideoHeightInMultiview.getValue(), 1080);
    }

    /**
     * Default false. The audio-specific flag is read separately by the next getter.
     */
    public boolean getUseAverageHwLatency() {
        return mUseAverageHwLatency.getValue();
    }

    public boolean getUseAverageHwLatencyForAudio() {
        return mUseAverageHwLatencyForAudio.getValue();
    }

    public boolean shouldUseSyeSurfaceViewWithSync() {
        return mUseSurfaceViewWithSync.getValue();
    }

    /**
     * @return {@code true} if SyeLauncherAutoplay is enabled through a config.
     */
    public boolean isSyeLauncherAutoplayEnabled() {
        // Reflects only this flag. No experiment is consulted here, unlike the two decoder
        // getters.
        return mSyeLauncherAutoplayEnabled.getValue();
    }

    /**
     * @return the maximum render latency in milliseconds.
     */
    public int getMaxRenderLatencyMs() {
        // Default 30 ms. The method name uses Ms while the field and key use Millis.
        return mMaxRenderLatencyMillis.getValue();
    }

    /**
     * @return {@code true} if SyeLauncherAutoplay audiotrack calls should be avoided.
     */
    public boolean shouldSyeLauncherAutoplayAvoidAudiotrackCalls() {
        // Default true.
        return mSyeLauncherAutoplayAvoidAudiotrackCalls.getValue();
    }

    /**
     * @return {@code true} if SYE autoplay should avoid the playback heartbeat.
     */
    public boolean shouldSyeLauncherAutoplayAvoidPlaybackHeartbeat() {
        // Default true.
        return mSyeLauncherAutoplayAvoidPlaybackHeartbeat.getValue();
    }

    /**
     * Default 33.
     */
    public int getMaxDropLimitVideo() {
        return mMaxDropLimitVideo.getValue();
    }

    /**
     * @return {@code true} if the Dolby Vision decoder should be preferred.
     */
    public boolean shouldPreferDolbyVisionDecoder() {
        // Same gating as getReuseVideoDecoder, but with a different experiment key: the flag must
        // be true, the experiment must be non-null and its treatment must be T1, otherwise the
        // result is false.
        final MobileWeblab dubvWeblab = PlaybackWeblabs.getPlaybackWeblabs()
                .get("SYE_ANDROID_DOVI_SUPPORT_P9_1068696");
        // Requires the config, and the weblab to be present and in treatment T1
        return mPreferDolbyVisionDecoder.getValue()
                && dubvWeblab != null
                && dubvWeblab.getCurrentTreatment() == WeblabTreatment.T1;
    }

    /**
     * @return {@code true} if a minimum HEVC input buffer size of 2MB should be used.
     */
    public boolean shouldUseHevcMinInputBufferSize2Mb() {
        // Default false.
        return mHevcMinInputBufferSize2Mb.getValue();
    }

    public boolean isFastAudioFocusSwitchOptimizationEnabledInMultiview() {
        // Default true, and there is no general counterpart to this multiview setting.
        return mFastAudioFocusSwitchOptimizationEnabledInMultiview.getValue();
    }

    public boolean getSupportsAudioSampleReplace() {
        // Default false.
        return mSupportsAudioSampleReplace.getValue();
    }

    public int getAudioVideoSampleDequeueMarginMillis() {
        // Default 0 ms, so there is no margin unless the server sets one.
        return mAudioVideoSampleDequeueMarginMillis.getValue();
    }

    public boolean getReportNonFatalForAutoplaySurfaceCreationError() {
        // Default true.
        return mReportNonFatalForAutoplaySurfaceCreationError.getValue();
    }

    /**
     * Allows {@link SyeConfig} to exist as a singleton without requiring eagerly instantiation.
     */
    private static class SingletonHolder {

        /**
         * Built during holder class initialization, which the JVM performs once. Concurrent first
         * calls to getInstance therefore all receive this same object.
         */
        private static final SyeConfig INSTANCE = new SyeConfig();

    }

}
