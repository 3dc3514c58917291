package com.amazon.avod.playbackclient.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.os.Build;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.connectivity.NetworkType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.settings.StreamingConnectionSetting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Client-side configuration provider for the operation of the online-streaming client.
 *
 * <p><b>WARNING:</b> Make sure to understand the type of configuration value you are adding. Select a ConfigType from the supported values.</p>
 */
public class PlaybackConfig extends ConfigBase
{
    /**
     * A sentinel value to compare to a returned value to see if it is the same as unset.
     */
    private static final int QUALITY_UNSET = Integer.MIN_VALUE;

    /**
     * Streaming quality used when the configured default quality is not a valid setting.
     */
    private static final StreamingConnectionSetting STREAMING_CONNECTION_SETTING_FALLBACK = StreamingConnectionSetting.BEST;

    /*** Device families known to the playback code */
    public enum DeviceFamily
    {
        FIRE_TV,
        FIRE_TABLET,
        ECHO,
        THIRD_PARTY
    }

    /**
     * Holds the lazily created singleton instance.
     */
    private static class SingletonHolder {
        /**
         * The JVM creates this on the first getInstance call, when the holder class is first
         * initialised. Class initialisation gives one instance per class loader without explicit
         * locking.
         */
        private static final PlaybackConfig INSTANCE = new PlaybackConfig();
    }

    public static PlaybackConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Captured once at construction. getStreamingQuality and the Wi-Fi branch of
     * getStreamingQualityForNetwork ask it whether the device can use WAN.
     */
    private final NetworkConnectionManager mNetworkConnectionManager = NetworkConnectionManager.getInstance();

    /**
     * Single fan-out point for WAN preference listeners. setIsWANStreamingEnabledByUser calls it
     * only when the stored value actually changes.
     */
    private final PreferenceChangeListenerProxy mPreferenceChangeListenerProxy = new PreferenceChangeListenerProxy();

    /**
     * In seconds, with a default of 60; the getter name carries the unit.
     */
    private final ConfigurationValue<Integer> mMinimumReadyToWatchForScreenSwitchSeconds = newIntConfigValue(
            "StreamSwitchRTWTime", 60, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mStreamSwitchCalculationTime = newIntConfigValue(
            "StreamSwitchCalculationTime", 5, ConfigType.SERVER);

    /**
     * In minutes, unlike the millisecond values around it; getUpdateStreamDefaultDurationMillis
     * converts it.
     */
    private final ConfigurationValue<Integer> mUpdateStreamPeriod = newIntConfigValue(
            "updateStreamPeriod", 6, ConfigType.SERVER);

    private final ConfigurationValue<Integer> mPlaybackMonitorDefaultDelay = newIntConfigValue(
            "PLAYBACK_MONITOR_DEFAULT_DELAY", 1000, ConfigType.SERVER);

    private final ConfigurationValue<Long> mPlaybackPersistenceUpdateIntervalMillis = newLongConfigValue(
            "playbackPersistenceUpdateInterval", TimeUnit.SECONDS.toMillis(15L), ConfigType.SERVER);

    /**
     * The default is 300000 ms (5 min) and the minimum below defaults to 120000 ms. They are
     * separate server values, and nothing here keeps the minimum below the maximum.
     */
    private final ConfigurationValue<Long> mWanPlaybackMaxBufferAheadTimeAllowedMillis = newLongConfigValue(
            "wanPlaybackMaxBufferAheadTimeAllowedMillis",
            TimeUnit.MINUTES.toMillis(5L),
            ConfigType.SERVER);

    private final ConfigurationValue<Long> mWanPlaybackMinBufferAheadTimeAllowedMillis = newLongConfigValue(
            "wanPlaybackMinBufferAheadTimeAllowedMillis",
            TimeUnit.MINUTES.toMillis(2L),
            ConfigType.SERVER);

    /**
     * Default 3000 ms.
     */
    private final ConfigurationValue<Long> mWanPlaybackDelayBetweenBufferAheadThresholdCheckMillis = newLongConfigValue(
            "wanPlaybackDelayBetweenBufferAheadThresholdCheckMillis",
            TimeUnit.SECONDS.toMillis(3L),
            ConfigType.SERVER);

    /**
     * Default 15000 ms; read through getLiveUnavailableTimeWindowMillis.
     */
    private final ConfigurationValue<Long> mLiveAutoSeekUnavailableMillis = newLongConfigValue(
            "Live_AutoSeekMillis",
            TimeUnit.SECONDS.toMillis(15L),
            ConfigType.SERVER);

    private final ConfigurationValue<Long> mTimeDataPollMillis = newLongConfigValue(
            "PlaybackTimeDataPollMillis",
            1000L,
            ConfigType.SERVER);

    private final ConfigurationValue<Long> mVolumeSliderVisibleDuration = newLongConfigValue(
            "VolumeSliderVisibileDuration",
            TimeUnit.SECONDS.toMillis(5L),
            ConfigType.SERVER);

    private final ConfigurationValue<Long> mSubtitleVisibleDuration = newLongConfigValue(
            "ClosedCaptionsVisibileDuration",
            TimeUnit.SECONDS.toMillis(5L),
            ConfigType.SERVER);

    private final ConfigurationValue<Integer> mMaxNumberOfUnexpectedBufferingAllowed =
            newIntConfigValue("MaxNumberOfUnexpectedBufferingAllowed", 4, ConfigType.SERVER);

    /**
     * Default 300000 ms (5 min).
     */
    private final ConfigurationValue<Long> mMinRequiredTimeWithoutBufferingMillis =
            newLongConfigValue("MinRequiredTimeWithoutBufferingMillis", TimeUnit.MINUTES.toMillis(5L), ConfigType.SERVER);

    /**
     * Default 30000 ms; the delayed-playback threshold below defaults higher, at 45000 ms.
     */
    private final ConfigurationValue<Long> mBufferingThresholdMillis =
            newLongConfigValue("BufferingThresholdMillis", TimeUnit.SECONDS.toMillis(30L), ConfigType.SERVER);

    private final ConfigurationValue<Long> mPlaybackDelayedThresholdMillis =
            newLongConfigValue("PlaybackDelayedThresholdMillis", TimeUnit.SECONDS.toMillis(45L), ConfigType.SERVER);

    /**
     * Default 1200 ms.
     */
    private final ConfigurationValue<Long> mSpinnerDelayMillis =
            newLongConfigValue("PlaybackSpinnerDelayMillis", 1200L, ConfigType.SERVER);

    private final ConfigurationValue<Long> mSkipBackDistanceMillis =
            newLongConfigValue("PlaybackSkipBackDistanceMillis", TimeUnit.SECONDS.toMillis(10L), ConfigType.SERVER);

    private final ConfigurationValue<Long> mSkipForwardDistanceMillis =
            newLongConfigValue("PlaybackSkipForwardDistanceMillis", TimeUnit.SECONDS.toMillis(10L), ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldTeardownPlaybackOnSleep =
            newBooleanConfigValue("ShouldTeardownPlaybackOnSleep", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldTeardownPlaybackOnScreenOffIntent =
            newBooleanConfigValue("ShouldTeardownPlaybackOnScreenOffIntent", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldDisplaySeasonOffers =
            newBooleanConfigValue("ShouldDisplaySeasonOffers", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldEnforceSystemKeyEvents =
            newBooleanConfigValue("keyevents_shouldEnforceSystemKeyEvents", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mLiveStreamSupported =
            newBooleanConfigValue("PlaybackLiveStreamSupported", true, ConfigType.SERVER);

    private final ConfigurationValue<Long> mPlaybackControlsFadeTimeoutMillis =
            newLongConfigValue("PlaybackControlsFadeTimeout", TimeUnit.SECONDS.toMillis(5L), ConfigType.SERVER);

    /**
     * In minutes; the default of 2160 is 36 hours.
     */
    private final ConfigurationValue<Long> mExitPlaybackAfterPauseMinutes =
            newLongConfigValue("exitPlaybackAfterPauseMinutes", 2160L, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Mobile Client Side Service Feature Flags ~~~~~~~~~~~~~~ // 

    /*
     * These ConfigurationValues are internal to the client and represent client-side feature support of the device.
     */

    private final ConfigurationValue<Boolean> mIsUhdPlaybackSupportedInternal =
            newBooleanConfigValue("isUhdPlaybackSupportedInternal", true, ConfigType.INTERNAL);

    private final ConfigurationValue<Boolean> mHasSeenFirstTimeStreamingNotification =
            newBooleanConfigValue("hasSeenFirstTimeStreamingNotification", false, ConfigType.INTERNAL);

    // ~~~~~~~~~~~~ UI features ~~~~~~~~~~~~~~ //
    private final ConfigurationValue<Boolean> mShouldHoldWakeLockDuringInitializationSpinner =
            newBooleanConfigValue("playback_ShouldHoldWakeLockDuringInitializationSpinner", false, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Streaming Quality Default Settings ~~~~~~~~~~~~~~ //

    private final ConfigurationValue<Integer> mStreamingQualityDefaultForWanDevice =
            newIntConfigValue("StreamingQualityWanDeviceDefault", StreamingConnectionSetting.GOOD.getValue(), ConfigType.SERVER);

    /**
     * Both defaults are stored as the enum's integer values. getStreamingQuality falls back to
     * BEST when the server sends an integer that matches no setting.
     */
    private final ConfigurationValue<Integer> mStreamingQualityDefaultForNonWanDevice =
            newIntConfigValue("StreamingQualityNonWanDeviceDefault", StreamingConnectionSetting.BEST.getValue(), ConfigType.SERVER);

    // ~~~~~~~~~~~~ Streaming Quality Account Settings ~~~~~~~~~~~~~~ //

    private final ConfigurationValue<Integer> mStreamingQuality =
            newIntConfigValue("streaming_quality", QUALITY_UNSET, ConfigType.ACCOUNT);

    /**
     * Account-level. shouldUseHighestQualityOnWifi reads it with the server default passed in,
     * rather than relying on this true.
     */
    private final ConfigurationValue<Boolean> mUseHighestQualityWhenOnWifi =
            newBooleanConfigValue("use_highest_quality_on_wifi", true, ConfigType.ACCOUNT);

    /**
     * Server side default for mUseHighestQualityWhenOnWifi.
     */
    private final ConfigurationValue<Boolean> mUseHighestQualityWhenOnWifiDefaultValue =
            newBooleanConfigValue("use_highest_quality_on_wifi_default_value", true, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Third Party WAN Settings ~~~~~~~~~~~~~~ //

    private final ConfigurationValue<Boolean> mIsWANStreamingDisabledByUser =
            newBooleanConfigValue("only_stream_on_wifi", false, ConfigType.ACCOUNT);

    private final ConfigurationValue<Boolean> mNotifyAboutWANStreaming =
            newBooleanConfigValue("notify_wan_streaming", true, ConfigType.ACCOUNT);

    private final ConfigurationValue<Boolean> mShouldCheckPhoneStatusOnPlayback =
            newBooleanConfigValue("playback_shouldCheckPhoneStatusOnPlayback", true, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Playback Video Quality Reporter Settings ~~~~~~~~~~~~~~//
    private final ConfigurationValue<Integer> mPlaybackVideoQualityAggregatorShiftsToReport =
            newIntConfigValue("playback_playbackVideoQualityAggregatorShiftsToReport", 20, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Reactive Caching Settings ~~~~~~~~~~~~~~//
    private final ConfigurationValue<Boolean> playback_reactiveCacheTornDownTitle =
            newBooleanConfigValue("playback_reactiveCacheTornDownTitle", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> playback_reactiveCacheTornDownTitleKFT =
            newBooleanConfigValue("playback_reactiveCacheTornDownTitleKFT", true, ConfigType.SERVER);

    // Config to skip the HDCP version check.
    @Deprecated
    private final ConfigurationValue<Boolean> mShouldSkipHdcpChecking =
            newBooleanConfigValue("shouldSkipHdcpChecking", false, ConfigType.SERVER);

    // Config to allow fallback when a true surface is UHD capable but it is in mismatched frame rates.
    @Deprecated
    private final ConfigurationValue<Boolean> mIsMismatchedUhdFrameRateSupported =
            newBooleanConfigValue("isMismatchedUhdFrameRateSupported", false, ConfigType.SERVER);

    // WLAN Streaming Config to allow showing the notification
    private final ConfigurationValue<Boolean> mShouldShowStreamingNotification =
            newBooleanConfigValue("shouldShowStreamingNotification", true, ConfigType.SERVER);

    // Global flag to control support for Default UHD display mode for playback session.
    @Deprecated
    private final ConfigurationValue<Boolean> mSupportDefaultUhdDisplayMode =
            newBooleanConfigValue("supportDefaultUhdDisplayMode", false, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Offline Settings ~~~~~~~~~~~~~~ //

    private final ConfigurationValue<Long> mOfflineLicenseWarningHours =
            newLongConfigValue("offlineLicenseWarningHours", TimeUnit.DAYS.toHours(7L), ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mDelayPreparingPlaybackFeaturesUntilOnStarted =
            newBooleanConfigValue("playback_delayPreparingPlaybackFeaturesUntilOnStarted_2", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mIsPIPEnabled = newBooleanConfigValue("playback_isPIPEnabled", true, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Mobile Client Side Multi-Windowing Settings ~~~~~~~~~~~~~~ //

    private final ConfigurationValue<Boolean> mIsMultiWindowSupported =
            newBooleanConfigValue("playback_isMultiWindowSupported", true, ConfigType.SERVER);

    // Used instead of mIsMultiWindowSupported on Android 9 (API 28).
    private final ConfigurationValue<Boolean> mIsMultiWindowSupportedAndroid28 =
            newBooleanConfigValue("playback_isMultiWindowSupportedAndroid28", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldTrustMultiWindowAPI =
            newBooleanConfigValue("playback_shouldTrustMultiWindowAPI", true, ConfigType.SERVER);

    // Used instead of mShouldTrustMultiWindowAPI on Android 9 (API 28).
    private final ConfigurationValue<Boolean> mShouldTrustMultiWindowAPI28 =
            newBooleanConfigValue("playback_shouldTrustMultiWindowAPI28", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldCheckMultiWindowOnPrepared =
            newBooleanConfigValue("playback_shouldCheckMultiWindowOnPrepared", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mTriggerPIPOnMultiasking =
            newBooleanConfigValue("playback_triggerPIPOnMultitasking", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldReportMultiWindowEventsToQos =
            newBooleanConfigValue("playback_shouldReportMultiWindowEventsToQos", true, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Mobile Client Side Configuration Values ~~~~~~~~~~~~~~ //

    private final ConfigurationValue<Boolean> mIsPlaybackBackgroundBlack =
            newBooleanConfigValue("playback_isBackgroundBlack", true, ConfigType.SERVER);

    /**
     * Devices the server has not configured report THIRD_PARTY. isThirdParty is then true and
     * isAmazonDevice false until a family is set.
     */
    private final ConfigurationValue<DeviceFamily> mDeviceFamily =
            newEnumConfigValue("playback_deviceFamily", DeviceFamily.THIRD_PARTY, DeviceFamily.class, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Mobile Client Side service feature gates ~~~~~~~~~~~~~~ //

    /*
     * Gates the third party client media command feature.
     */
    private final ConfigurationValue<Boolean> mIsThirdPartyClientMediaCommandFeatureEnabled =
            newBooleanConfigValue("playback_isThirdPartyClientMediaCommandFeatureEnabled", true, ConfigType.SERVER);

    /*
     * Whether to attempt to enable VMT for LCIDs where VMT is unhandled.
     */
    private final ConfigurationValue<Boolean> mShouldUseFeatureAsFallbackVMT =
            newBooleanConfigValue("shouldUseFeatureAsFallbackVMT", false, ConfigType.SERVER);

    /**
     * Prefixes that identify a valid LCID.
     */
    private final ConfigurationValue<Set<String>> mValidLcidPrefixList =
            newStringSetConfigValue("validLcidPrefixList", "amzn1.dv.lcid", ",", ConfigType.SERVER);

    // ~~~~~~~~~~~~ Playback fixes ~~~~~~~~~~~~~~ //

    private final ConfigurationValue<Boolean> mIsPlayingTrueDuringLoad =
            newBooleanConfigValue("playback_isPlayingTrueDuringLoad", true, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Playback Services ~~~~~~~~~~~~~~ //

    private final ConfigurationValue<Boolean> mIsEmbeddedPlaybackEnabled =
            newBooleanConfigValue("playback_isEmbeddedPlaybackEnabled", false, ConfigType.SERVER);

    // ~~~~~~~~~~~~ URL types that support update stream ~~~~~~~~~~~~~~ //
    private final ConfigurationValue<Set<String>> mUpdateStreamUrlTypeSupportSet =
            newStringSetConfigValue("playback_upddateStreamUrlTypeSupportSet",
                                    String.format(Locale.US, "%s;%s", UrlType.CONTENT, UrlType.LIVE), ";", ConfigType.SERVER);

    // ~~~~~~~~~~~~ Metrics ~~~~~~~~~~~~~~ //

    private final ConfigurationValue<Boolean> mShouldSendSessionTokenOnHeartbeat =
            newBooleanConfigValue("playback_shouldSendSessionTokenOnHeartbeat", true, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Live Cache ~~~~~~~~~~~~~~ //
    private final ConfigurationValue<Boolean> mIsLiveCacheEnabled =
            newBooleanConfigValue("playback_isLiveCacheEnabled_2", true, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Mobile Client Side Playback Activity Settings ~~~~~~~~~~~~~~ //
    private final ConfigurationValue<Boolean> mIsImmersiveModeEnabled =
            newBooleanConfigValue("playback_isImmersiveModeEnabled", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsPlaybackActivityVideoSurfaceHotSwapEnabled =
            newBooleanConfigValue("playbackActivity_isVideoSurfaceHotSwapEnabled", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsPlaybackActivityBackgroundAudioPlaybackEnabled =
            newBooleanConfigValue("playbackActivity_isBackgroundAudioPlaybackEnabled", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldPausePlaybackInOnPause =
            newBooleanConfigValue("playbackActivity_shouldPausePlaybackInOnPause", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldAcquireAudioFocusInOnResume =
            newBooleanConfigValue("playbackActivity_shouldAcquireAudioFocusInOnResume", false, ConfigType.SERVER);

    // Global flag to control support for Secure Playback Surface.
    private final ConfigurationValue<Boolean> mIsSecurePlaybackSurfaceEnabled =
             newBooleanConfigValue("playback_isSecurePlaybackSurfaceEnabled", true, ConfigType.SERVER);

    // When the weblab flag is on, the weblab treatment decides instead of mIsPlaybackActivitySingleInstanceEnabled.
    private final ConfigurationValue<Boolean> mIsPlaybackActivitySingleInstanceWeblabEnabled =
            newBooleanConfigValue("playbackActivity_isSingleInstanceWeblabEnabled", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsPlaybackActivitySingleInstanceEnabled =
            newBooleanConfigValue("playbackActivity_isSingleInstanceEnabled", false, ConfigType.SERVER);

    // Global flag to control support for Desk Mode in Echo Show on Fire tablet.
    private final ConfigurationValue<Boolean> mForceDeskModeInEchoShowModeOnFireTablet =
             newBooleanConfigValue("playbackActivity_forceDeskModeInEchoShowModeOnFireTablet", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mRestoreUIModeInEchoShowModeOnFireTablet =
             newBooleanConfigValue("playbackActivity_restoreUIModeInEchoShowModeOnFireTablet", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsGestureSeekingWeblabEnabled =
            newBooleanConfigValue("playbackActivity_isGestureSeekingWeblabEnabled", false, ConfigType.SERVER);

    // ~~~~~~~~~~~~ ContinuousPlay Preinit ~~~~~~~~~~~~~~ //
    // When the weblab flag is on, the weblab treatment decides instead of mIsContinuousPlayPreinitEnabled.
    private final ConfigurationValue<Boolean> mIsContinuousPlayPreinitEnabled =
            newBooleanConfigValue("playback_isContinuousPlayPreinitEnabled", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsContinuousPlayPreinitWeblabEnabled =
            newBooleanConfigValue("playback_isContinuousPlayPreinitWeblabEnabled", false, ConfigType.SERVER);
                                    
    // ~~~~~~~~~~~~ Playback Activity Timeout ~~~~~~~~~~~~~~ //
    private final ConfigurationValue<Boolean> mFinishPlaybackActivityTimeoutEnabled =
            newBooleanConfigValue("playback_finishPlaybackActivityTimeoutEnabled", false, ConfigType.SERVER);
    /**
     * In minutes, with a default of 15, unlike the millisecond values elsewhere.
     */
    private final ConfigurationValue<Long> mFinishPlaybackActivityTimeoutMins =
            newLongConfigValue("playback_finishPlaybackActivityTimeoutMins", 15L, ConfigType.SERVER);

    // Global flag to control use of the timecode translator for the seekTo command.
    private final ConfigurationValue<Boolean> mShouldUseTimecodeTranslatorForSeekToCommand =
             newBooleanConfigValue("playback_shouldTimecodeTranslatorForSeekToCommand", false, ConfigType.SERVER);

    // Forces rotation support on all kinds of devices.
    private final ConfigurationValue<Boolean> mForceSupportRotation =
             newBooleanConfigValue("playback_forceSupportRotation", false, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Entitlement Checker ~~~~~~~~~~~~~~ //
    private final ConfigurationValue<Boolean> mShouldCheckEntitlementInAVSM =
            newBooleanConfigValue("playback_shouldCheckEntitlementInAVSM", false, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Device sleep ~~~~~~~~~~~~~~ //
    private final ConfigurationValue<Boolean> mFinishPlaybackActivityIfDeviceIsSleeping =
            newBooleanConfigValue("playback_mFinishActivityIfDeviceIsSleeping_2", true, ConfigType.SERVER);

    // Include channel info in update stream calls
    private final ConfigurationValue<Boolean> mIncludeChannelInfoInUpdateStream =
            newBooleanConfigValue("includeChannelInfoInUpdateStream", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldNullPlaybackActivityPresentationConsumerUponDestroy =
            newBooleanConfigValue("playback_shouldNullPlaybackActivityPresentationConsumerUponDestroy", false, ConfigType.SERVER);

    // Flag to control if autoplay flag should be included in update stream calls
    private final ConfigurationValue<Boolean> mShouldIncludeAutoPlayFlagInUpdateStreamCalls =
            newBooleanConfigValue("playback_shouldIncludeAutoPlayFlagInUpdateStreamCalls", true, ConfigType.SERVER);

    // Global flag to control up navigation for exiting deep link based playback
    private final ConfigurationValue<Boolean> mShouldLaunchDetailsPageUpOnDeepLinkPlaybackExit =
            newBooleanConfigValue("playback_shouldLaunchDetailsPageUpOnDeepLinkPlaybackExit", false, ConfigType.SERVER);

    // Cache clearing after a renderer stall or an SFR fallback
    private final ConfigurationValue<Boolean> mShouldClearCacheAfterRendererStall =
            newBooleanConfigValue("playback_shouldClearCacheAfterRendererStall", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldClearCacheAfterSFRFallback =
            newBooleanConfigValue("playback_shouldClearCacheAfterSFRFallback", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldValidateParentViewGroup =
            newBooleanConfigValue("playback_shouldValidateParentViewGroup_2", true, ConfigType.SERVER);

    // ~~~~~~~~~~~~ Surface allocation ~~~~~~~~~~~~~~ //
    private final ConfigurationValue<Boolean> mShouldTriggerSurfaceCreationTimeout =
            newBooleanConfigValue("playback_shouldTriggerSurfaceCreationTimeout", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldForceSurfaceAllocation =
            newBooleanConfigValue("playback_shouldForceSurfaceAllocation", true, ConfigType.SERVER);

    // ~~~~~~~~~~~~ In App Playback ~~~~~~~~~~~~~~ //
    // Switches the layout mode for card playback.
    private final ConfigurationValue<Boolean> mShouldSwitchLayoutModeForCard =
            newBooleanConfigValue("playback_shouldSwitchLayoutModeForCard", true, ConfigType.SERVER);

    // Enables the seek button for card playback; only applies when the layout mode switch is on.
    private final ConfigurationValue<Boolean> mShouldEnableSeekButtonForCard =
            newBooleanConfigValue("playback_shouldEnableSeekButtonForCard", true, ConfigType.SERVER);

    /** Whether an UpdateStream event should be reported at the end of an ad break, after the delay configured
     * by 'delayForReportingUpdateStreamEventAtAdBreakEndInSeconds'.*/
    private final ConfigurationValue<Boolean> mShouldReportUpdateStreamEventAtAdBreakEnd =
            newBooleanConfigValue("playback_shouldReportUpdateStreamEventAtAdBreakEnd", true, ConfigType.SERVER);

    /** Config knob to allow configuring the delay for the post ad break UpdateStream call, once the ad break period elapses.*/
    private final ConfigurationValue<Integer> mDelayForReportingUpdateStreamEventAtAdBreakEndInSeconds =
            newIntConfigValue("playback_delayForReportingUpdateStreamEventAtAdBreakEndInSeconds", 1, ConfigType.SERVER);

    /*  Config knob to indicate playback client to honour the aux duration in player controls;
        only applies when the layout mode switch is on. */
    private final ConfigurationValue<Boolean> mShouldHonorAuxDurationIntoPlayerControls =
            newBooleanConfigValue("playback_shouldHonorAuxDurationIntoPlayerControls", true, ConfigType.SERVER);

    /* Config knob to indicate playback client to take actual card duration into account for rendering trickplay images*/
    private final ConfigurationValue<Boolean> mShouldTakeAuxDurationIntoAccountForTrickPlayRendering =
            newBooleanConfigValue("playback_shouldTakeAuxDurationIntoAccountForTrickPlayRendering", true, ConfigType.SERVER);

    /* Config knob to indicate playback client to select the ad break with aux excluded timecodes*/
    private final ConfigurationValue<Boolean> mShouldSelectAdBreakWithAuxExcludedTimeCodes =
            newBooleanConfigValue("playback_shouldSelectAdBreakWithAuxExcludedTimeCodes", true, ConfigType.SERVER);

    /* Config knob for enabling NoOp implementation of PlaybackEnvelopeRefresher*/
    private final ConfigurationValue<Boolean> mShouldAllowNoOpEnvelopeRefresher =
            newBooleanConfigValue("playback_shouldAllowNoOpEnvelopeRefresher", true, ConfigType.SERVER);

    /* Config knob for whether to clear caches synchronously or asynchronously. */
    private final ConfigurationValue<Boolean> mShouldClearCachesSynchronously =
            newBooleanConfigValue("playback_shouldClearCachesSynchronously", true, ConfigType.SERVER);

    /* Client ids for which the continuous play preinit is to be enabled */
    private final ConfigurationValue<Set<String>> mContinuousPlayPreInitEnabledClientIdSet =
            newStringSetConfigValue("ContinuousPlayPreInitEnabledClientIdSet",
            "YOUR_CLIENT_ID", ",", ConfigType.SERVER);

    // Use single task activity mode for FTV PlaybackActivity
    private final ConfigurationValue<Boolean> mShouldUseSingleTaskActivityMode =
            newBooleanConfigValue("playback_shouldUseSingleTaskActivityModeForFTVPlaybackActivity", false, ConfigType.SERVER);

    // Config knob for reusing player on resume
    private final ConfigurationValue<Boolean> mShouldReusePlayerOnFragmentResume =
            newBooleanConfigValue("playback_shouldReusePlayerOnFragmentResume", true, ConfigType.SERVER);

    // Config knob to control if player SDK should verify if player is really initialized.
    private final ConfigurationValue<Boolean> mShouldVerifyPlayerIsInitialized =
            newBooleanConfigValue("playback_shouldVerifyPlayerIsInitialized", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldEnableTokenExchange =
        newBooleanConfigValue("playback_ShouldEnableTokenExchange", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldPrepareWithAbsoluteTimecode =
        newBooleanConfigValue("playback_shouldPrepareWithAbsoluteTimecode", true, ConfigType.SERVER);
    
    private final ConfigurationValue<Boolean> mAutoplaySeamlessTransitionForLiveEnabled =
        newBooleanConfigValue("playback_autoplaySeamlessTransitionForLiveEnabled", true, ConfigType.SERVER);
    
    // Config knob to control if player SDK should report stall events
    private final ConfigurationValue<Boolean> mShouldReportStallEventInPlayerSdk =
            newBooleanConfigValue("playback_shouldReportStallEventInPlayerSdk", true, ConfigType.SERVER); 
                     
    private final ConfigurationValue<Boolean> mRespectSystemUiNoOverride =
        newBooleanConfigValue("playback_respectSystemUiNoOverride", true, ConfigType.SERVER);

    /**
     * Package-private, so code outside this package has to go through getInstance. The string is
     * the name this group of values is given in ConfigBase.
     */
    PlaybackConfig() {
        super("aiv.PlaybackConfig");
    }

    public int getMinimumReadyToWatchForScreenSwitchSeconds() {
        return mMinimumReadyToWatchForScreenSwitchSeconds.getValue();
    }

    public int getStreamSwitchCalculationTimeSeconds() {
        return mStreamSwitchCalculationTime.getValue();
    }

    public long getUpdateStreamDefaultDurationMillis() {
        // The server value is in minutes; the default of 6 gives 360000 ms.
        return TimeUnit.MINUTES.toMillis(mUpdateStreamPeriod.getValue());
    }

    public int getPlaybackMonitorDefaultDelayMillis() {
        return mPlaybackMonitorDefaultDelay.getValue();
    }

    public long getPlaybackPersistenceUpdateIntervalMillis() {
        return mPlaybackPersistenceUpdateIntervalMillis.getValue();
    }

    public long getWANMaxBufferAheadTimeAllowedMillis() {
        return mWanPlaybackMaxBufferAheadTimeAllowedMillis.getValue();
    }

    public long getWANMinBufferAheadTimeAllowedMillis() {
        return mWanPlaybackMinBufferAheadTimeAllowedMillis.getValue();
    }

    public long getWANDelayTimeBetweenBufferAheadThresholdCheckMillis() {
        return mWanPlaybackDelayBetweenBufferAheadThresholdCheckMillis.getValue();
    }

    public long getTimeDataPollMillis() {
        return mTimeDataPollMillis.getValue();
    }

    public long getVolumeSliderVisibileDurationMillis() {
        return mVolumeSliderVisibleDuration.getValue();
    }

    @Deprecated
    public long getSubtitleVisibleDurationMillis() {
        return mSubtitleVisibleDuration.getValue();
    }

    public int getMaxNumberOfUnexpectedBufferingAllowed() {
        return mMaxNumberOfUnexpectedBufferingAllowed.getValue();
    }

    public long getMinRequiredTimeWithoutBufferingMillis() {
        return mMinRequiredTimeWithoutBufferingMillis.getValue();
    }

    public long getBufferingThresholdMillis() {
        return mBufferingThresholdMillis.getValue();
    }

    public long getPlaybackDelayedThresholdMillis() {
        return mPlaybackDelayedThresholdMillis.getValue();
    }

    public long getSpinnerDelayMillis() {
        return mSpinnerDelayMillis.getValue();
    }

    public long getSkipBackDistanceMillis() {
        // The stored long passes through intValue(), so only values within int range come back
        // unchanged. That range is up to Integer.MAX_VALUE ms, about 24.8 days.
        return mSkipBackDistanceMillis.getValue().intValue();
    }

    public long getSkipForwardDistanceMillis() {
        // Same int narrowing as getSkipBackDistanceMillis; the default of 10 s returns 10000.
        return mSkipForwardDistanceMillis.getValue().intValue();
    }

    public boolean getShouldTeardownPlaybackOnSleep() {
        return mShouldTeardownPlaybackOnSleep.getValue();
    }

    public boolean shouldTeardownPlaybackOnScreenOffIntent() {
        return mShouldTeardownPlaybackOnScreenOffIntent.getValue();
    }

    public boolean shouldDisplaySeasonOffers() {
        return mShouldDisplaySeasonOffers.getValue();
    }

    /**
     * Returns milliseconds even though the name has no unit; the default is 5000.
     */
    public long getPlaybackControlsFadeTimeout() {
        return mPlaybackControlsFadeTimeoutMillis.getValue();
    }

    public long getExitPlaybackAfterPauseMinutes() {
        return mExitPlaybackAfterPauseMinutes.getValue();
    }

    /**
     * @return The amount of time the skip back button should be disabled if the user
     * has hit the upper bound for startovers.
     */
    public long getLiveUnavailableTimeWindowMillis() {
        return mLiveAutoSeekUnavailableMillis.getValue();
    }

    /**
     * This method will update the user's setting for WAN streaming and notifies the registered
     * listeners when the value changes.
     *
     * @param enable
     *            flag to enable or disable WAN streaming.
     */
    public void setIsWANStreamingEnabledByUser(boolean enable) {
        // The stored flag records the opposite (WAN streaming disabled), so the argument is
        // inverted before it is compared or written. Passing true stores false.
        enable = !enable;
        // The comparison must happen before updateValue. Done afterwards, it would always see the
        // new value and listeners would never hear of a change.
        final boolean isSameValue = mIsWANStreamingDisabledByUser.getValue().equals(enable);
        // The value is written even when it is unchanged; only the listener call is skipped for a
        // repeated value.
        mIsWANStreamingDisabledByUser.updateValue(enable);
        if (!isSameValue) {
            // Fires once per real flip, after the new value is stored, so a listener that reads
            // isWANMobileVideoEnabled sees the new state.
            mPreferenceChangeListenerProxy.onWANStreamingPreferenceChanged();
        }
    }

    /**
     * @return true if mobile video streaming is enabled on this device.
     */
    public boolean isWANMobileVideoEnabled() {
        // Inverse of the stored opt-out flag. It is true by default because that flag defaults to
        // false.
        return !mIsWANStreamingDisabledByUser.getValue();
    }

    /**
     * @return {@code true} if we should we enforce the banning of keyboard key events such as
     * HOME and MENU, {@code false} otherwise.
     */
    public boolean shouldEnforceSystemKeyEvents() {
        return mShouldEnforceSystemKeyEvents.getValue();
    }

    /**
     * @return {@code true} if the PlaybackClient should check the phone call and silence status while
     *                      playing back a title.
     */
    public boolean shouldCheckPhoneStatusOnPlayback() {
        return mShouldCheckPhoneStatusOnPlayback.getValue();
    }

    /**
     * @return {@code True} if live streams are supported.
     */
    public boolean isLiveStreamEnabled() {
        return mLiveStreamSupported.getValue();
    }

    /**
     * @return The number of shifts to include in the playback video quality aggregator metrics.
     */
    public int getPlaybackVideoQualityAggregatorShiftsToReport() {
        return mPlaybackVideoQualityAggregatorShiftsToReport.getValue();
    }

    /**
     * Register a listener to receive notifications when the WAN streaming preference changes.
     *
     * @param listener A {@link StreamingPreferenceChangeListener} instance. Must not be {@code null}.
     */
    public void addPreferenceChangeListener(@Nonnull final StreamingPreferenceChangeListener listener) {
        // A null listener fails here with a NullPointerException before it reaches the proxy.
        Preconditions.checkNotNull(listener, "listener");
        mPreferenceChangeListenerProxy.addListener(listener);
    }

    /**
     * Unregisters a listener from the list of registered listeners.
     *
     * @param listener The listener to remove.
     */
    public void removePreferenceChangeListener(@Nonnull final StreamingPreferenceChangeListener listener) {
        // Same null rule as addPreferenceChangeListener.
        Preconditions.checkNotNull(listener, "listener");
        mPreferenceChangeListenerProxy.removeListener(listener);
    }

    /**
     * Returns the streaming quality stored in the account setting.
     *
     * If the stored value is not a valid setting, the default for WAN or non-WAN devices is used, depending on
     * {@link NetworkConnectionManager#canDeviceSupportWAN()}. If that default is not valid either,
     * {@link #STREAMING_CONNECTION_SETTING_FALLBACK} is used.
     *
     * @return The streaming quality for the user's preference.
     */
    @Nonnull public StreamingConnectionSetting getStreamingQuality() {
        final StreamingConnectionSetting defaultQuality;
        // The server default is chosen by whether the device can use WAN at all, not by the
        // network it is on now. Either default becomes BEST when it names no valid setting.
        if (mNetworkConnectionManager.canDeviceSupportWAN()) {
            defaultQuality = getQualityOrDefault(mStreamingQualityDefaultForWanDevice.getValue(),
                    STREAMING_CONNECTION_SETTING_FALLBACK);
        } else {
            defaultQuality = getQualityOrDefault(mStreamingQualityDefaultForNonWanDevice.getValue(),
                    STREAMING_CONNECTION_SETTING_FALLBACK);
        }
        // The account value wins only when it equals the value of some StreamingConnectionSetting.
        // Anything else yields the device default computed above, including the QUALITY_UNSET
        // sentinel unless a setting uses Integer.MIN_VALUE.
        return getQualityOrDefault(mStreamingQuality.getValue(), defaultQuality);
    }

    /**
     * Gets the streaming quality based on the network type.
     * <ul>
     * <li>If no connection, then {@code Optional.absent()} is returned.</li>
     * <li>If wan, then user account data and selection on mobile video is used.</li>
     * <li>If wlan and device is wan supported, and user pref selects highest quality on wifi, then best is returned.</li>
     * <li>default is wifi setting</li>
     * </ul>
     * @example <pre>
     * final Optional<StreamingConnectionSetting> quality = PlaybackConfig.getInstance().getStreamingQualityForNetwork(NetworkType.WAN);
     * if (quality.isPresent()) ...
     * </pre>
     *
     * @param networkType The network type
     * @return If a valid network type is present, returns an {@link Optional} containing a streaming setting.
     *  Otherwise returns {@code Optional.absent()}.
     */
    public Optional<StreamingConnectionSetting> getStreamingQualityForNetwork(@Nonnull final NetworkType networkType) {
        Preconditions.checkNotNull(networkType, "networkType");
        // Checked first: with no connection there is no quality, whatever the user settings say.
        if (networkType == NetworkType.NO_CONNECTION) {
            return Optional.absent();
        }

        if (networkType == NetworkType.WAN) {
            // On WAN the user's opt-out wins. When WAN streaming is disabled the result is absent,
            // the same as having no connection.
            if (isWANMobileVideoEnabled()) {
                return Optional.of(getStreamingQuality());
            } else {
                return Optional.absent();
            }

        }

        // NetworkType is WIFI
        if (mNetworkConnectionManager.canDeviceSupportWAN() && shouldUseHighestQualityOnWifi()) {
            // Every network type other than NO_CONNECTION and WAN is handled as Wi-Fi. BEST is
            // forced only on devices that can also use WAN and when highest quality on Wi-Fi is
            // chosen. Otherwise the stored account quality applies.
            return Optional.of(StreamingConnectionSetting.BEST);
        }

        return Optional.of(getStreamingQuality());
    }

    /**
     * Return the update to notify value.
     *
     * @return True if we should notify about WAN streaming data usage.
     */
    public boolean shouldNotifyWanStreaming() {
        return mNotifyAboutWANStreaming.getValue();
    }

    /**
     * Set update to if we should notify about WAN streaming.
     *
     * @param shouldNotifyWanStreaming update to the to notify value.
     */
    public void setShouldNotifyWanStreaming(final boolean shouldNotifyWanStreaming) {
        // Unlike the WAN streaming setting, changing this notifies no listeners.
        mNotifyAboutWANStreaming.updateValue(shouldNotifyWanStreaming);
    }

    @Nonnull
    private StreamingConnectionSetting getQualityOrDefault(final int qualityValue,
            @Nonnull final StreamingConnectionSetting defaultQuality) {
        Preconditions.checkNotNull(defaultQuality, "defaultQuality");
        // Linear scan over the enum; the first constant whose value matches wins. If two constants
        // shared a value, the one declared first would always be returned.
        for (StreamingConnectionSetting quality : StreamingConnectionSetting.values()) {
            if (quality.getValue() == qualityValue) {
                return quality;
            }
        }
        // Reached for any integer with no matching setting, so a bad server or stored value
        // degrades to the caller's default instead of failing.
        return defaultQuality;
    }

    /**
     * Sets streaming quality.
     * <p/>
     * It is advised that application code do not call this API directly, and instead uses the user settings APIs.
     */
    public void setStreamingQuality(@Nonnull StreamingConnectionSetting quality) {
        Preconditions.checkNotNull(quality, "quality");
        // Stored as the setting's integer value. getStreamingQuality maps it back and ignores
        // integers with no matching setting.
        mStreamingQuality.updateValue(quality.getValue());
    }

    public boolean shouldUseHighestQualityOnWifi() {
        // The server-side value is passed as the default for the account setting, so the field's
        // own true is not what applies when it is used.
        return mUseHighestQualityWhenOnWifi.getValue(mUseHighestQualityWhenOnWifiDefaultValue.getValue());
    }

    public void setUseHighestQualityOnWifi(boolean streamOnWifi) {
        mUseHighestQualityWhenOnWifi.updateValue(streamOnWifi);
    }

    /**
     * Determines if Ultra High Definition (UHD) playback is supported for this device.
     *
     * @return true if UHD playback is supported.
     */
    public boolean isUHDPlaybackSupported() {
        return mIsUhdPlaybackSupportedInternal.getValue();
    }

    /**
     * Set UHD playback to not be supported for this device.
     */
    public void setUHDPlaybackNotSupported() {
        // One-way: nothing in this class sets the internal flag back to true.
        mIsUhdPlaybackSupportedInternal.updateValue(false);
    }

    /**
     * Determines if the application has shown the first ever WAN streaming notification.
     *
     * @return {@code true} if WAN streaming notification was displayed at-least once. {@code false} otherwise.
     */
    public boolean hasSeenFirstTimeStreamingNotification() {
        return mHasSeenFirstTimeStreamingNotification.getValue();
    }

    /**
     * Should be called immediately after the first WAN streaming notification is shown.
     */
    public void onFirstStreamNotificationShown() {
        // One-way, like setUHDPlaybackNotSupported; the flag stays true once set.
        mHasSeenFirstTimeStreamingNotification.updateValue(true);
    }

    /**
     * @return true if cache teardown needs to happen when pos change is detected for the same title
     */
    public boolean playback_reactiveCacheTornDownTitle() { return playback_reactiveCacheTornDownTitle.getValue(); }
    /**
     * @return true if cache teardown for the same title
     */
    public boolean playback_reactiveCacheTornDownTitleKFT() { return playback_reactiveCacheTornDownTitleKFT.getValue(); }

    /**
     * Gets the config value for if we should skip HDCP version within the entitlement, default to {@code false}.
     */
    @Deprecated
    public boolean shouldSkipHdcpChecking() { return mShouldSkipHdcpChecking.getValue(); }

    /**
     * Gets the value of whether aggresive streaming notification needs to be shown
     * @return True by default
     */
    public boolean shouldShowStreamingNotification() {
        return mShouldShowStreamingNotification.getValue();
    }

    /**
     * Determines whether to use the default UHD display mode.
     * @return true to use default.
     */
    @Deprecated
    public boolean supportDefaultUhdDisplayMode() {
        return mSupportDefaultUhdDisplayMode.getValue();
    }

    /**
     * @return true if allowing UHD fallback logic to occur when it's just mismatched frame rates.
     */
    @Deprecated
    public boolean isMismatchedUhdFrameRateSupported() {
        return mIsMismatchedUhdFrameRateSupported.getValue();
    }

    /**
     * @return the number of hours prior to offline license expiry to display an warning. The default value is 168 hours or 7 days.
     */
    public long getOfflineLicenseWarningHours() {
        return mOfflineLicenseWarningHours.getValue();
    }

    /**
     * Whether or not to hold a wake lock during the initialization spinner during playback.
     *
     * @return True to hold the wake lock.
     */
    public boolean shouldHoldWakeLockDuringInitializationSpinner() { return mShouldHoldWakeLockDuringInitializationSpinner.getValue(); }

    /**
     * Determines when playback features can start preparing for playback.
     *
     * @return true to prepare the features in onStart.
     */
    public boolean shouldDelayPreparingPlaybackFeaturesUntilOnStarted() {
        return mDelayPreparingPlaybackFeaturesUntilOnStarted.getValue();
    }

    /**
     * @return True when Picture in Picture (PIP) is enabled
     */
    public boolean isPIPEnabled() {
        return mIsPIPEnabled.getValue();
    }

    /**
     * @return True when MultiWindow is supported. False otherwise
     */
    public boolean isMultiWindowSupported() {
        // Only API 28 exactly (Build.VERSION_CODES.P) reads the separate knob. Both earlier and
        // later versions use the general one.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P ? mIsMultiWindowSupportedAndroid28.getValue() : mIsMultiWindowSupported.getValue();
    }

    /**
     * @return True when app should trust that isInMultiWindowMode() API is accurate. False otherwise
     */
    public boolean shouldTrustMultiWindowAPI() {
        // Same API 28 split as isMultiWindowSupported. The defaults differ, so on API 28 the API
        // is not trusted unless the server turns it on.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P ? mShouldTrustMultiWindowAPI28.getValue() : mShouldTrustMultiWindowAPI.getValue();
    }

    /**
     * @return True when app should check if the playback is in MultiWindow mode soon after
     *         the player reported prepared
     */
    public boolean shouldCheckMultiWindowOnPrepared() {
        return mShouldCheckMultiWindowOnPrepared.getValue();
    }

    /**
     * Checks if Picture in Picture should be triggered when the user multitasks.
     */
    public boolean triggerPIPOnMultitasking() {
        return mTriggerPIPOnMultiasking.getValue();
    }

    /**
     * @return True when app should report the MultiWindow API events to app QoS
     */
    public boolean shouldReportMultiWindowEventsToQos() {
        return mShouldReportMultiWindowEventsToQos.getValue();
    }

    /**
     * Implements the listener interface itself, so one call on the proxy is forwarded to every
     * registered listener.
     */
    private static class PreferenceChangeListenerProxy extends SetListenerProxy<StreamingPreferenceChangeListener>
        implements StreamingPreferenceChangeListener {

        @Override
        public void onWANStreamingPreferenceChanged() {
            // Walks whatever getListeners returns at call time, calling each listener directly on
            // the caller's thread.
            for (StreamingPreferenceChangeListener listener : getListeners()) {
                listener.onWANStreamingPreferenceChanged();
            }
        }
    }

    /**
     * Listener for changes in streaming preferences.
     */
    public interface StreamingPreferenceChangeListener {
        void onWANStreamingPreferenceChanged();
    }

    public boolean isThirdParty() {
        return mDeviceFamily.getValue().equals(DeviceFamily.THIRD_PARTY);
    }

    public boolean isFireTv() {
        return mDeviceFamily.getValue().equals(DeviceFamily.FIRE_TV);
    }

    public boolean isFireTablet() {
        return mDeviceFamily.getValue().equals(DeviceFamily.FIRE_TABLET);
    }

    public boolean isEcho() {
        return mDeviceFamily.getValue().equals(DeviceFamily.ECHO);
    }

    public DeviceFamily getDeviceFamily()
    {
        return mDeviceFamily.getValue();
    }

    /**
    * Get if any Amazon device(FireTablet, FireTV, Echo) is detected
    */
    public boolean isAmazonDevice(){
        // False for THIRD_PARTY. Each check reads the config value again.
        return isFireTv() || isFireTablet() || isEcho();
    }

    /** @return if the whole window background should be painted black */
    public boolean isPlaybackBackgroundBlack() {
        return mIsPlaybackBackgroundBlack.getValue();
    }

    public boolean isThirdPartyClientMediaCommandFeatureEnabled() {
        return mIsThirdPartyClientMediaCommandFeatureEnabled.getValue();
    }

    public boolean shouldUseFeatureAsFallbackVMT()
    {
        return mShouldUseFeatureAsFallbackVMT.getValue();
    }

    /**
     * Null gives false, and so does an empty prefix set. The match is a case-sensitive startsWith,
     * so any string that begins with a listed prefix counts, whatever follows it.
     */
    public boolean isLcid(@Nullable final String lcidPossibleStr) {
        if (lcidPossibleStr == null) {
            return false;
        }

        // The prefixes come from a comma-separated server string; the default holds a single
        // prefix.
        for (final String lcidPrefix: mValidLcidPrefixList.getValue()) {
            if (lcidPossibleStr.startsWith(lcidPrefix)) {
                return true;
            }
        }

        return false;
    }

    public boolean isIsPlayingTrueDuringLoad() {
        return mIsPlayingTrueDuringLoad.getValue();
    }

    public boolean isEmbeddedPlaybackEnabled() {
        return mIsEmbeddedPlaybackEnabled.getValue();
    }

    /**
     * The match ignores case and compares against urlType.toString(), so entries in the server set
     * must spell those strings.
     */
    public boolean shouldSupportUpdateStream(@Nonnull final UrlType urlType) {
        Preconditions.checkNotNull(urlType, "urlType");
        // The default set joins CONTENT and LIVE with ';', the same delimiter the set is split on,
        // so both types are supported when the server sends nothing.
        for (final String manifestUpdateFlag : mUpdateStreamUrlTypeSupportSet.getValue()) {
            if (manifestUpdateFlag.equalsIgnoreCase(urlType.toString())) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldSendSessionTokenOnHeartbeat() {
        return mShouldSendSessionTokenOnHeartbeat.getValue();
    }

    public boolean isLiveCacheEnabled() {
        return mIsLiveCacheEnabled.getValue();
    }

    public boolean isImmersiveModeEnabled() {
        return mIsImmersiveModeEnabled.getValue();
    }

    public boolean isVideoSurfaceHotSwapEnabled() {
        return mIsPlaybackActivityVideoSurfaceHotSwapEnabled.getValue();
    }

    public boolean isBackgroundAudioPlaybackEnabled() {
        return mIsPlaybackActivityBackgroundAudioPlaybackEnabled.getValue();
    }

    public boolean shouldPausePlaybackInOnPause() {
        return mShouldPausePlaybackInOnPause.getValue();
    }

    public boolean shouldAcquireAudioFocusInOnResume() {
        return mShouldAcquireAudioFocusInOnResume.getValue();
    }

    public boolean isSecurePlaybackSurfaceEnabled() {
        return mIsSecurePlaybackSurfaceEnabled.getValue();
    }

    public boolean isPlaybackActivitySingleInstanceEnabled() {
        // When the weblab flag is on, the plain flag is ignored entirely. A missing weblab yields
        // false, and any treatment other than C yields true.
        if (mIsPlaybackActivitySingleInstanceWeblabEnabled.getValue()) {
            MobileWeblab weblab = (PlaybackWeblabs.getPlaybackWeblabs()).get("AIVPLAYERS_SINGLE_INSTANCE_272360");
            return (weblab != null && weblab.getCurrentTreatment() != WeblabTreatment.C) ? true : false;
        } 
        // Used only when the weblab flag is off.
        return mIsPlaybackActivitySingleInstanceEnabled.getValue();
    }

    public boolean shouldForceDeskModeInEchoShowModeOnFireTablet() {
        return mForceDeskModeInEchoShowModeOnFireTablet.getValue();
    }

    public boolean shouldRestoreUIModeInEchoShowModeOnFireTablet() {
        return mRestoreUIModeInEchoShowModeOnFireTablet.getValue();
    }

    public boolean isContinuousPlayPreinitEnabled() {
        // Same rule as isPlaybackActivitySingleInstanceEnabled: with the weblab flag on, a missing
        // weblab gives false and any treatment but C gives true.
        if (mIsContinuousPlayPreinitWeblabEnabled.getValue()) {
            MobileWeblab weblab = (PlaybackWeblabs.getPlaybackWeblabs()).get("AIVPLAYERS_CP_PRE_INIT_945134");
            return (weblab != null && weblab.getCurrentTreatment() != WeblabTreatment.C) ? true : false;
        }
        // Used only when the weblab flag is off.
        return mIsContinuousPlayPreinitEnabled.getValue();
    }

    public boolean isContinuousPlayPreinitEnabledFor(@Nullable String lcid) {
        // Exact, case-sensitive membership, and null is never a member. This does not consult
        // isContinuousPlayPreinitEnabled.
        return (lcid != null && mContinuousPlayPreInitEnabledClientIdSet.getValue().contains(lcid)) ? true : false;
    }

    public boolean isFinishPlaybackActivityTimeoutEnabled() {
        return mFinishPlaybackActivityTimeoutEnabled.getValue();
    }

    public long getFinishPlaybackActivityTimeoutMins() {
        // Minutes, not milliseconds.
        return mFinishPlaybackActivityTimeoutMins.getValue();
    }

    public boolean shouldUseTimecodeTranslatorForSeekToCommand() {
        return mShouldUseTimecodeTranslatorForSeekToCommand.getValue();
    }

    public boolean forceSupportRotation() {
        return mForceSupportRotation.getValue();
    }

    public boolean shouldCheckEntitlementInAVSM() {
        return mShouldCheckEntitlementInAVSM.getValue();
    }

    public boolean shouldFinishPlaybackActivityIfDeviceIsSleeping() {
        return mFinishPlaybackActivityIfDeviceIsSleeping.getValue();
    }

    public boolean shouldIncludeChannelInfo() {
        return mIncludeChannelInfoInUpdateStream.getValue();
    }

    public boolean shouldNullPlaybackActivityPresentationConsumerUponDestroy() {
        return mShouldNullPlaybackActivityPresentationConsumerUponDestroy.getValue();
    }

    public boolean shouldIncludeAutoPlayFlagInUpdateStreamCalls() {
        return mShouldIncludeAutoPlayFlagInUpdateStreamCalls.getValue();
    }

    public boolean shouldLaunchDetailsPageUpOnDeepLinkPlaybackExit() {
        return mShouldLaunchDetailsPageUpOnDeepLinkPlaybackExit.getValue();
    }

    public boolean shouldClearCacheAfterRendererStall() {
        return mShouldClearCacheAfterRendererStall.getValue();
    }
    public boolean shouldClearCacheAfterSFRFallback() {
        return mShouldClearCacheAfterSFRFallback.getValue();
    }
    public boolean shouldValidateParentViewGroup() {
        return mShouldValidateParentViewGroup.getValue();
    }

    // To config rollout of surface creation timeout
    public boolean shouldTriggerSurfaceCreationTimeout() {
        return mShouldTriggerSurfaceCreationTimeout.getValue();
    }

    public boolean shouldForceSurfaceAllocation() {
        return mShouldForceSurfaceAllocation.getValue();
    }

    public boolean shouldSwitchLayoutModeForCard() {
        return mShouldSwitchLayoutModeForCard.getValue();
    }

    public boolean shouldEnableSeekButtonForCard() {
        // Goes through shouldSwitchLayoutModeForCard, so turning that one knob off disables this
        // and shouldHonorAuxDurationIntoPlayerControls at once.
        return shouldSwitchLayoutModeForCard() && mShouldEnableSeekButtonForCard.getValue();
    }

    public boolean shouldReportUpdateStreamEventAtAdBreakEnd(){
        return mShouldReportUpdateStreamEventAtAdBreakEnd.getValue();
    }

    public int delayForReportingUpdateStreamEventAtAdBreakEndInSeconds() {
        // Seconds; the default is 1.
        return mDelayForReportingUpdateStreamEventAtAdBreakEndInSeconds.getValue();
    }

    public boolean shouldHonorAuxDurationIntoPlayerControls() {
        // False whenever the card layout mode switch is off, whatever this knob holds.
        return shouldSwitchLayoutModeForCard() && mShouldHonorAuxDurationIntoPlayerControls.getValue();
    }

    public boolean shouldTakeAuxDurationIntoAccountForTrickPlayRendering() {
        return mShouldTakeAuxDurationIntoAccountForTrickPlayRendering.getValue();
    }

    public boolean shouldSelectAdBreakWithAuxExcludedTimeCodes() {
        return mShouldSelectAdBreakWithAuxExcludedTimeCodes.getValue();
    }

    public boolean shouldAllowNoOpEnvelopeRefresher() {
        return mShouldAllowNoOpEnvelopeRefresher.getValue();
    }

    public boolean shouldClearCachesSynchronously() {
        return mShouldClearCachesSynchronously.getValue();
    }

    /**
     * Returns a boxed Boolean, unlike most flag getters here.
     */
    public Boolean shouldUseSingleTaskActivityModeForFTVPlaybackActivity() {
        return mShouldUseSingleTaskActivityMode.getValue();
    }

    /**
     * Boxed Boolean as well.
     */
    public Boolean shouldReusePlayerOnFragmentResume() {
        return mShouldReusePlayerOnFragmentResume.getValue();
    }

    public boolean shouldVerifyPlayerIsInitialized() {
        return mShouldVerifyPlayerIsInitialized.getValue();
    }

    public boolean shouldEnableTokenExchange(){
        // The weblab is looked up on every call, even when the config value is false.
        final MobileWeblab weblab = (PlaybackWeblabs.getPlaybackWeblabs()).get("AIVPLAYERS_MELLON_ANDROID_TOKEN_AUTH_GATING_WEBLAB_1233571");
        // Both gates must pass: the config value, and a present weblab whose treatment is not C. A
        // missing weblab turns token exchange off even when the config is true.
        return mShouldEnableTokenExchange.getValue() && (weblab!=null && weblab.getCurrentTreatment() != WeblabTreatment.C);
    }

    public boolean shouldPrepareWithAbsoluteTimecode(){
        return mShouldPrepareWithAbsoluteTimecode.getValue();
    }
    
    public boolean isAutoplaySeamlessTransitionForLiveEnabled() {
        return mAutoplaySeamlessTransitionForLiveEnabled.getValue();
    }

    public boolean shouldReportStallEventInPlayerSdk() {
      return mShouldReportStallEventInPlayerSdk.getValue();
    }

    public boolean respectSystemUiNoOverride() {
        return mRespectSystemUiNoOverride.getValue();
    }
}
