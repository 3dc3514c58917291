/*
 * Holds the playback tuning switches and limits in one shared instance, together with two fixed
 * lookup tables: one maps four-character codec codes to MediaCodec mime-type strings, the other
 * maps DRM mime types to crypto-scheme UUIDs. The private constructor builds the codec table and
 * creates every ConfigurationValue field from a key string and a default, using factory methods
 * inherited from MediaConfigBase. The crypto table and the DashConfig reference come from field
 * initializers, which Java runs just before the constructor body. Callers reach everything through
 * getInstance, and the getters read their ConfigurationValue again on each call instead of caching
 * it. Three flags are worked out at call time from a beta-user check and a weblab treatment before
 * the plain setting is used. One setter changes the zero-copy renderer permission on the shared
 * instance.
 */
package com.amazon.avod.media.playback;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.DashConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.BetaConfigProvider;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Lists the values and defaults for the playback configuration parameters.
 * It contains a static mapping of a specific codec (like eac3) to media mime types for the MediaCodec API,
 * built when the instance is created.
 * It also contains the configuration values that can be overridden at run time.
 */
public class MediaDefaultConfiguration extends MediaConfigBase {

    /**
     * Public four-character codes, also used as keys of mMimeTypeByFourCC. They are written in
     * lowercase because getMimeTypesByFourCC lowercases its argument before the lookup, so a
     * constant with an uppercase letter would never be found.
     */
    public static final String PRIMARY_AV1_FOUR_CC = "av01";
    public static final String PRIMARY_HEVC_FOUR_CC = "hvc1";
    public static final String ATMO_FOUR_CC = "atmo";
    public static final String DDP_FOUR_CC = "ec-3";
    public static final String DOLBY_VISION_FOURCC = "dvhe";

    /**
     * Device feature-name strings used here only as the default entries of
     * mHdrSupportFeatureNames. A changed configuration value replaces this list rather than adding
     * to it.
     */
    private static final String SAMSUNG_HDR_FEATURE_NAME = "com.samsung.feature.hdr_capable";
    private static final String SONY_HDR_FEATURE_NAME = "com.sony.dtv.hardware.hdr";
    private static final String LG_HDR_FEATURE_NAME = "com.lg.feature.hdr_capable";

    /**
     * Created eagerly during class initialization. Any static field added later that is not a
     * compile-time constant and is declared after this line would still be null while this
     * constructor runs, because static initializers run in the order they are written.
     */
    @Nonnull
    private static final MediaDefaultConfiguration INSTANCE = new MediaDefaultConfiguration();
    /**
     * This is the dash config that is used to access the dash configuration.
     */
    @Nonnull
    private final DashConfig mDashConfig = DashConfig.getInstance();

    /**
     * Looked up by exact, case-sensitive mime-type string through getPreferredCryptoSchemes. The
     * first key holds two UUIDs and ImmutableList keeps the order written here. Guava's builder
     * throws IllegalArgumentException from build() if the same key is put twice, and that would
     * make creating the singleton fail.
     */
    private final Map<String, ImmutableList<UUID>> mCryptoSchemes = ImmutableMap.<String, ImmutableList<UUID>>builder()
            .put("application/vnd.ms-playready.media.pyv", ImmutableList.of(UUID.fromString("11ef8ba9-79d6-4ace-a3c8-27dcd51d2111"),
                    UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95"))) //PlayReady
            .put("application/video/wvm", ImmutableList.of(UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"))) //Widevine
            .build();

    /**
     * Assigned once in the constructor. Its keys are lowercase four-character codes, and its
     * values are immutable lists that several codes may share.
     */
    private final Map<String, ImmutableList<String>> mMimeTypeByFourCC;

    /**
     * Returns the same instance on every call, so configuration reads and the one setter act on
     * shared state across all callers.
     */
    @Nonnull
    public static MediaDefaultConfiguration getInstance() {
        return INSTANCE;
    }

    /**
     * Each final field declared below without an initializer must be assigned exactly once here,
     * or the class will not compile. A new setting therefore needs both a field and a line in this
     * constructor.
     */
    private MediaDefaultConfiguration() {
        // The same list instances are reused for alias codes (aacl, aach and ach2; avc1 and h264;
        // hvc1 and hev1), so those codes resolve to the same mime-type list.
        final ImmutableList<String> audioAacMimeTypes = ImmutableList.of("audio/mp4a-latm");
        final ImmutableList<String> avcMimeTypes = ImmutableList.of("video/avc");
        final ImmutableList<String> hevcMimeTypes = ImmutableList.of("video/hevc");
        final ImmutableList<String> av1MimeTypes = ImmutableList.of("video/av01");
        final ImmutableList<String> dolbyVisionMimeTypes = ImmutableList.of("video/dolby-vision") ;
        // Guava's builder keeps insertion order and rejects a key put twice. For example, ec-3 and
        // atmo each map to the two-element list audio/eac3 then audio/ac3, while every video code
        // maps to a single mime type.
        mMimeTypeByFourCC = ImmutableMap.<String, ImmutableList<String>>builder()
                //audio
                .put("aacl", audioAacMimeTypes) //MP4A-LATM
                .put("aach", audioAacMimeTypes)
                .put("ach2", audioAacMimeTypes) //MP4A-LATM
                .put(DDP_FOUR_CC, ImmutableList.of("audio/eac3", "audio/ac3")) //audio/eac3, ac-3
                .put(ATMO_FOUR_CC, ImmutableList.of("audio/eac3", "audio/ac3"))   //audio/eac3, ac-3
                //video
                .put("avc1", avcMimeTypes) //avc
                .put("h264", avcMimeTypes) //avc
                .put(PRIMARY_HEVC_FOUR_CC, hevcMimeTypes) //hevc
                .put("hev1", hevcMimeTypes) //hevc
                .put(PRIMARY_AV1_FOUR_CC, av1MimeTypes) //av01
                .put(DOLBY_VISION_FOURCC, dolbyVisionMimeTypes)
                .build();
        // With Long.MIN_VALUE as the default, any firmware number compared with >= against it
        // passes. The default alone therefore places no firmware floor on HEVC.
        mMinimumFirmwareVersionNumEnableHEVC = newLongConfigValue(
                "playback_minimumFirmwareVersionNumEnableHEVC", Long.MIN_VALUE);
        mIsWidevineFieldProvisioningEnabled = newBooleanConfigValue(
                "playback_isWidevineFieldProvisioningEnabled", true);
        mIsDisplaySecurityFlagEvaluationEnabled = newBooleanConfigValue(
                "playback_isDisplaySecurityFlagEvaluationEnabled", true);
        mIsMediaDrmHdcpLevelEvaluationEnabled = newBooleanConfigValue(
                "playback_isMediaDrmHdcpLevelEvaluationEnabled", false);
        mIsNonBlockingAudioRenderingEnabled = newBooleanConfigValue(
                "playback_isNonBlockingAudioRenderingEnabled", true);
        // These three audio-latency settings are read through separate getters. The minimum
        // sampling interval defaults to 500 ms, and the paired TimeUnit.MILLISECONDS matches the
        // Millis suffix of its key.
        mIsAudioTrackLatencyComputationEnabled = newBooleanConfigValue("playback_isAudioTrackLatencyComputationEnabled", true);
        mMinAudioTrackLatencySampleInterval = newTimeConfigurationValue("playback_minAudioTrackLatencySampleIntervalMillis",
                TimeSpan.fromMilliseconds(500L), TimeUnit.MILLISECONDS);
        mIsAudioTimestampApiEnabled = newBooleanConfigValue("playback_isAudioTimestampApiEnabled", true);
        mIsAdjustedTimeFrameReleaseEnabled = newBooleanConfigValue("playback_isAdjustedTimeFrameReleaseEnabled", true);
        mIsAudioStallingOptimizationEnabled = newBooleanConfigValue("playback_isAudioStallingOptimizationEnabled_2", true);
        // Unlike most neighbouring flags, this one is off unless the configuration turns it on.
        mNewGetBufferApiEnabled = newBooleanConfigValue("playback_newGetBufferApiEnabled", false);
        // Both integer defaults are 10. The key of the second one names milliseconds as its unit,
        // while the first is a plain count.
        mMaxConcurrentSampleCount = newIntConfigValue("playback_maxConcurrentSampleCount", 10);
        mTickIntervalMillis = newIntConfigValue("playback_tickIntervalMillis", 10);
        mShouldValidateVideoDecodingCadence = newBooleanConfigValue("playback_shouldValidateVideoDecodingCadence", true);
        // With the defaults, the logging threshold of 1000 ms is lower than the 6000 ms validation
        // threshold. The logging one is also created with ConfigType.SERVER, unlike the validation
        // one.
        mVideoDecodingCadenceThresholdInMillis = newLongConfigValue("playback_videoDecodingThresholdInMillis", 6000L);
        mVideoDecodingCadenceLoggingThresholdInMillis = newLongConfigValue("playback_videoDecodingLoggingThresholdInMillis", 1000L, ConfigType.SERVER);
        // The watchdog tick defaults to 50 ms, five times the general 10 ms tick above.
        mAsyncWatchdogTickIntervalMillis = newIntConfigValue("playback_asyncWatchdogTickIntervalMillis", 50, ConfigType.SERVER);
        // The ordinary buffer factor defaults to 4 and the passthrough factor to 2. Only the
        // integers are kept here, and how they are applied is up to the callers.
        mAudioTrackBufferMultiplicationFactor = newIntConfigValue("playback_audioTrackBufferMultiplicationFactor", 4);
        mPassthroughAudioTrackBufferMultiplicationFactor = newIntConfigValue("playback_passthroughAudioTrackBufferMultiplicationFactor", 2);
        // These sizes are in microseconds. 250000 us is 250 ms for the passthrough, tunnel-mode
        // and minimum sizes, and the 750000 us maximum is 750 ms, three times the minimum.
        mPassThroughAudioTrackTrackBufferSizeUs = newLongConfigValue("playback_passThroughAudioTrackBufferSizeUs", 250000L);
        mTunnelModeAudioTrackTrackBufferSizeUs = newLongConfigValue("playback_passThroughTunnelModeAudioTrackBufferSizeUs", 250000L);
        mAudioTrackBufferMinSizeUs = newLongConfigValue("playback_audioTrackBufferMinSizeUs", 250000L);
        mAudioTrackBufferMaxSizeUs = newLongConfigValue("playback_audioTrackBufferMaxSizeUs", 750000L);
        mWaitForAudioStartupEnabled = newBooleanConfigValue("playback_waitForAudioStartupEnabled", true);
        // The default threshold is 50 ms, stored with a millisecond unit as the Ms suffix of the
        // key shows.
        mAvSyncRenderThresholdV21 = newTimeConfigurationValue("playback_avSyncRenderThresholdV21Ms",
                TimeSpan.fromMilliseconds(50L), TimeUnit.MILLISECONDS);
        mIsHDMIAudioPassthroughEnabled = newBooleanConfigValue("playback_isHDMIAudioPassthroughEnabled", true);
        mIsOpticalAudioPassthroughEnabled = newBooleanConfigValue("playback_isOpticalAudioPassthroughEnabled", true);
        // The default is given as a String array built from AudioStreamType four-CCs. Here that is
        // the AACL and DDP codes, while the MediaCodec list below holds the two HE-AAC codes and
        // AACL, with no DDP.
        mDefaultSupportedAudioCodecs = newSemicolonDelimitedStringListConfigurationValue("playback_defaultSupportedAudioCodecs",
                new String[]{AudioStreamType.AACL.getFourCC(), AudioStreamType.DDP.getFourCC()});
        mMediaCodecSupportedAudioCodecs = newSemicolonDelimitedStringListConfigurationValue("playback_mediaCodecSupportedAudioCodecs",
                new String[]{AudioStreamType.AACH.getFourCC() , AudioStreamType.AACHV2.getFourCC() , AudioStreamType.AACL.getFourCC()});
        mOverrideHDRDeviceCapability = newBooleanConfigValue("mediacodec_overrideHdrDeviceCapability", false);
        // Defaults to the three feature-name constants declared at the top of the class.
        mHdrSupportFeatureNames = newSemicolonDelimitedStringListConfigurationValue("playback_hdrSupportFeatureNames",
                new String[]{SAMSUNG_HDR_FEATURE_NAME, SONY_HDR_FEATURE_NAME, LG_HDR_FEATURE_NAME});
        mIsHdr10Supported = newBooleanConfigValue("playback_isHdr10Supported", true);
        // HDR10 support defaults to on and Dolby Vision support to off, so Dolby Vision needs an
        // explicit configuration change.
        mIsDolbyVisionHdrSupported = newBooleanConfigValue("playback_isDolbyVisionHdrSupported_2", false);
        mWidevineMultiKeyDecryptionEnabled = newBooleanConfigValue("mediadrm_widevineMultiKeyDecryptionEnabled", true);
        mSanityEvaluationTimeoutMillis = newLongConfigValue("playback_sanityEvaluationTimeoutMillis", 5000L);
        mShouldReportAVSyncStats = newBooleanConfigValue("playback_shouldReportAVSyncStats", true);
        // The default is 100 ms, which is 100000 in the microsecond unit paired with it here, as
        // the Us suffix of the key shows.
        mAVSyncThreshold = newTimeConfigurationValue("playback_AVSyncThresholdUs", TimeSpan.fromMilliseconds(100L), TimeUnit.MICROSECONDS);
        mIsTunnelModeNewWriteAPIForAudioBufferEnabled = newBooleanConfigValue("playback_isTunnelModeNewWriteAPIForAudioBufferEnabled", true);
        // A float setting. A value of 1.0 leaves a size unchanged when it is multiplied by it.
        mTunnelModeAudioTrackSizeScaleFactor = newFloatConfigValue("playback_tunnelModeAudioTrackSizeScaleFactor", 1.0f);
        mIsMediaCodecZeroMemCopyMediaSourceEnabled = newBooleanConfigValue("playback_isMediaCodecZeroMemCopyMediaSourceEnabled", true);
        mIsConcurrentByteBufferMediaSourceEnabled = newBooleanConfigValue("playback_isConcurrentByteBufferMediaSourceEnabled", true);
        // The default is 30 seconds, held in seconds as the key suffix shows.
        mBufferedTimeThrottle = newTimeConfigurationValue("playback_bytebuffer_throttle_bufferedtime_seconds",
                TimeSpan.fromSeconds(30.0), TimeUnit.SECONDS);
        mIsOmxIlZeroMemCopyEnabled = newBooleanConfigValue("playback_omxil_zeromem_copy_enabled", false);
        // This is the only setting created with ConfigType.INTERNAL, and the only one this class
        // also writes, through setIsMemStoreBasedRendererZeroMemCopyAllowed.
        mIsMemStoreBasedRendererZeroMemCopyAllowed = newBooleanConfigValue("playback_isMemStoreBasedRendererZeroMemCopyAllowed", false, ConfigType.INTERNAL);
        mPersistRendererSchemeFailuresAcrossAppRestarts = newBooleanConfigValue("playback_persistRendererSchemeFailuresAcrossAppRestarts", true);
        mShouldFlushBeforeAudioTrackStop = newBooleanConfigValue("playback_shouldFlushBeforeAudioTrackStop", true);
        mShouldRecreateAudioRendererOnFlush = newBooleanConfigValue("playback_shouldRecreateAudioRendererOnFlush", true);
        mShouldRetryOnAudioTrackCreationFailure = newBooleanConfigValue("playback_shouldRetryOnAudioTrackCreationFailure", true);
        // With the defaults, a failed AudioTrack creation is tried 3 times with a 200 ms backoff.
        // Write failures have their own separate 200 ms retry duration.
        mNumTriesForAudioTrackCreationFailure = newIntConfigValue("playback_numTriesForAudioTrackCreationFailure", 3);
        mBackoffTimeForRetriesOnAudioTrackCreationFailure = newTimeConfigurationValue("playback_backoffTimeForRetriesOnAudioTrackCreationFailuresInMillis",
                TimeSpan.fromMilliseconds(200L), TimeUnit.MILLISECONDS);
        mAudioTrackWriteFailureRetryDuration = newTimeConfigurationValue("playback_audioTrackWriteFailureRetryDurationInMillis",
                TimeSpan.fromMilliseconds(200L), TimeUnit.MILLISECONDS);
        // These three flags are read only by isAsynchronousModeEnabled, which checks the beta flag
        // first, then the weblab gate, and only then this plain flag. All three default to false.
        mIsAsynchronousModeEnabled = newBooleanConfigValue("playback_isAsynchronousModeEnabled", false);
        mIsAsynchronousModeEnabledForBeta = newBooleanConfigValue("playback_isAsynchronousModeEnabledForBeta", false);
        mIsAsynchronousModeWeblabEnabled = newBooleanConfigValue("playback_isAsynchronousModeWeblabEnabled", false, ConfigType.SERVER);
        mAsyncTaskRetryIntervalMillis = newIntConfigValue("playback_asyncTaskRetryIntervalMillis", 10);
        // The default is 10 seconds, in a seconds unit.
        mAsyncExecutorShutdownTimeout =  newTimeConfigurationValue("playback_asyncExecutorShutdownTimeoutSeconds",
                TimeSpan.fromSeconds(10.0), TimeUnit.SECONDS);
        mIsDynamicVideoSurfaceResizeEnabled = newBooleanConfigValue("playback_isDynamicVideoSurfaceResizeEnabled", true);
        // Frame-drop simulation is off by default and the simulated drop count is 0, so neither
        // has any effect unless the configuration changes them.
        mIsFrameDropSimulationEnabled = newBooleanConfigValue("playback_isFrameDropSimulationEnabled", false);
        mNumSimulatedFrameDrops = newIntConfigValue("playback_numSimulatedFrameDrops", 0);
        mAreTunnelModePipelineStatsEnabled = newBooleanConfigValue("playback_areTunnelModePipelineStatsEnabled_2", true, ConfigType.SERVER);
        // The default is 10 seconds, in a seconds unit.
        mTunnelModeDroppedFrameDetectionThreshold = newTimeConfigurationValue("playback_tunnelModeDroppedFrameDetectionThresholdSeconds",
                TimeSpan.fromSeconds(10.0), TimeUnit.SECONDS);
        mIsHEAACV2EvaluationEnabled = newBooleanConfigValue("playback_isHEAACV2EvaluationEnabled", true, ConfigType.SERVER);
        mIsVideoSurfaceHotSwapSupported = newBooleanConfigValue("playback_isVideoSurfaceHotSwapSupported_2", true, ConfigType.SERVER);
        mIsDummySurfaceEnabled = newBooleanConfigValue("playback_isDummySurfaceEnabled", false, ConfigType.SERVER);
        mIsBackgroundAudioPlaybackSupported = newBooleanConfigValue("playback_isBackgroundAudioPlaybackSupported", false, ConfigType.SERVER);
        // The default minimum ratios are 2 for AVC and 4 for both HEVC and AV1, each created with
        // ConfigType.SERVER.
        mMinCompressionRatioAVC = newIntConfigValue("playback_minCompressionRatioAVC", 2, ConfigType.SERVER);
        mMinCompressionRatioHEVC = newIntConfigValue("playback_minCompressionRatioHEVC", 4, ConfigType.SERVER);
        mMinCompressionRatioAV1 = newIntConfigValue("playback_minCompressionRatioAV1", 4, ConfigType.SERVER);
        mIsDolbyOverBluetoothAudioOutputSupported = newBooleanConfigValue("playback_isDolbyOverBluetoothAudioOutputSupported", false, ConfigType.SERVER);
        mIsMediaCodecRecoveryEnabled = newBooleanConfigValue("playback_isMediaCodecRecoveryEnabled", true);
        mUseBackgroundThreadForSurfaceCallbacks = newBooleanConfigValue("playback_useBackgroundThreadForSurfaceCallbacks", false);
        // The plain detection flag defaults to false and the weblab gate to true. With the
        // defaults, isAtmosDeviceDetectionEnabled is therefore decided by the weblab treatment.
        mIsAtmosDeviceDetectionEnabled = newBooleanConfigValue("playback_isAtmosDeviceDetectionEnabled", false, ConfigType.SERVER);
        mIsAtmosDeviceDetectionWeblabEnabled = newBooleanConfigValue("playback_isAtmosDeviceDetectionWeblabEnabled", true, ConfigType.SERVER);
        mShouldCountOverlappedSampleToFrameDrop = newBooleanConfigValue("playback_shouldCountOverlappedSampleToFrameDrop", false);
        mUseRawBufferedDurationInMediaSource = newBooleanConfigValue("playback_useRawBufferedDurationInMediaSource", false);
        mIsFilmmakerModeEnabled = newBooleanConfigValue("playback_shouldEnableFilmmakerMode", false);
        mIsPrimeVideoOptimizedContentModeEnabled = newBooleanConfigValue("playback_shouldEnablePrimeVideoOptimizedContentMode_2", false);
        mVerboseMediaClockLoggingEnabled = newBooleanConfigValue("playback_verboseMediaClockLoggingEnabled", false);
        mIsSurfaceCreationCancellationEnabled = newBooleanConfigValue("playback_isSurfaceCreationCancellationEnabled", true);
        // A set-valued setting whose default holds the two strings SKIP and DROP.
        mRendererResultsToLog = newSemicolonDelimitedStringSetConfigurationValue("playback_rendererResultsToLog", new String[]{"SKIP", "DROP"});
        // All three Widevine L3 flags default to false. With no configuration change,
        // isWidevineL3Enabled returns false without ever reading the weblab.
        mIsWidevineL3Enabled = newBooleanConfigValue("playback_isWidevineL3Enabled", false);
        mIsWidevineL3EnabledForBeta = newBooleanConfigValue("playback_isWidevineL3EnabledForBeta", false);
        mIsWidevineL3WeblabEnabled = newBooleanConfigValue("playback_isWidevineL3WeblabEnabled", false);
        mRestartPlayerOnDolbyOrTunneledAudioTrackFailure = newBooleanConfigValue("playback_restartPlayerOnDolbyOrTunneledAudioTrackFailure", true);
        mShouldValidateAudioTrackWriteResult = newBooleanConfigValue("playback_shouldValidateAudioTrackWriteResult", true);
        mFrameAccurateAspectRatioHandlingEnabled = newBooleanConfigValue("playback_frameAccurateAspectRatioHandlingEnabled", false);
        // The default of 10 seconds is expressed with a millisecond unit, which is 10000 ms,
        // matching the Millis suffix of the key.
        mVideoSurfaceMaskTimeout = newTimeConfigurationValue("playback_videoSurfaceMaskTimeoutMillis",
                TimeSpan.fromSeconds(10.0), TimeUnit.MILLISECONDS);
        mIsAudioTrackRecoveryEnabled = newBooleanConfigValue("playback_isAudioTrackRecoveryEnabled", false);
        mIsDynamicAudioTrackBufferSizeEnabled = newBooleanConfigValue("playback_isDynamicAudioTrackBufferSizeEnabled", true);
        mShouldUseProfileForCodecResolution = newBooleanConfigValue("playback_shouldUseProfileForCodecResolution", false);
        mHandleMidstreamSurfaceDestroy = newBooleanConfigValue("playback_handleMidstreamSurfaceDestroy", false);
        mIsCancelSurfaceCreationAllowed = newBooleanConfigValue("playback_isCancelSurfaceCreationAllowed", true);
        mShouldThrowNonFatalOnCancelSurfaceCreation = newBooleanConfigValue("playback_shouldThrowNonFatalOnCancelSurfaceCreation", true);
        mIsTeleporterEnabled = newBooleanConfigValue("playback_isTeleporterEnabled_2", false);
        // An integer setting with a default of 59.
        mHighFrameRateLowerBand = newIntConfigValue("playback_highFrameRateLowerBand", 59);
        mShouldEnableAdaptiveRefreshSync = newBooleanConfigValue("playback_shouldEnableAdaptiveRefreshSync", true);
   }

    /**
     * Returns an immutable list. An unknown code gives an empty list, never null, so callers can
     * iterate over the result without a null check.
     */
    @Nonnull
    public List<String> getMimeTypesByFourCC(@Nonnull final String fourcc) {
        //The map keys are stored in lowercase.
        final String lowerFourCC = fourcc.toLowerCase(Locale.US);
        // firstNonNull turns a missing key into the shared empty list. For example, "EC-3" becomes
        // "ec-3" and returns the audio/eac3 and audio/ac3 list, while "mp3x" returns an empty
        // list.
        return MoreObjects.firstNonNull(mMimeTypeByFourCC.get(lowerFourCC), Collections.<String>emptyList());
    }

    @Nonnull
    public List<UUID> getPreferredCryptoSchemes(@Nonnull final String mimeType) {
        // The key must match exactly, with no case folding, unlike the four-CC lookup. A mime type
        // not in the table gives an immutable empty list.
        return MoreObjects.firstNonNull(mCryptoSchemes.get(mimeType), Collections.<UUID>emptyList());
    }

    @Nonnull
    public List<String> getHevcMimeTypes() { return this.getMimeTypesByFourCC(PRIMARY_HEVC_FOUR_CC);  }

    @Nonnull
    public List<String> getAv1MimeTypes() { return this.getMimeTypesByFourCC(PRIMARY_AV1_FOUR_CC); }

    @Nonnull
    public List<String> getDolbyDigitalPlusMimeTypes() {
        // A shortcut for ec-3, which returns audio/eac3 followed by audio/ac3 in that order.
        return this.getMimeTypesByFourCC(DDP_FOUR_CC);
    }

    @Nonnull
    public List<UUID> getCryptoSchemes(@Nonnull final DrmScheme drmScheme) {
        // Fails fast with a NullPointerException whose message is "drmScheme". Without this check,
        // a null argument would fall through the comparisons and return an empty list.
        Preconditions.checkNotNull(drmScheme, "drmScheme");

        // Each scheme is turned into the exact mime-type key used in mCryptoSchemes. Changing a
        // key in either place without the other would make this return an empty list.
        if (drmScheme == DrmScheme.PLAYREADY) {
            return getPreferredCryptoSchemes("application/vnd.ms-playready.media.pyv");
        } else if (drmScheme == DrmScheme.WIDEVINE) {
            return getPreferredCryptoSchemes("application/video/wvm");
        }

        // Any DrmScheme other than the two handled above gets an empty list rather than an
        // exception.
        return Collections.emptyList();
    }

    public boolean isWidevineEnabled() {
        // Not stored here. The answer comes from the DashConfig instance captured when this object
        // was built.
        return mDashConfig.isWidevineEnabled();
    }

    private final ConfigurationValue<Long> mMinimumFirmwareVersionNumEnableHEVC;

    public long getMinimumFirmwareVersionNumEnableHEVC() {
        // Unboxes the Long value. The result can be compared directly with a firmware number, as
        // noted at the default above.
        return mMinimumFirmwareVersionNumEnableHEVC.getValue();
    }

    private final ConfigurationValue<Boolean> mIsWidevineFieldProvisioningEnabled;

    /**
     * Determines whether Widevine field provisioning is enabled.
     * @return {@code true} if Widevine field provisioning is enabled, {@code false} otherwise.
     */
    public boolean isWidevineFieldProvisioningEnabled() {
        return mIsWidevineFieldProvisioningEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mIsDisplaySecurityFlagEvaluationEnabled;

    /**
     * Determines whether display security flag evaluation is enabled.
     * @return {@code true} if display security flag evaluation is enabled, {@code false} otherwise
     */
    public boolean isDisplaySecurityFlagEvaluationEnabled() {
        return mIsDisplaySecurityFlagEvaluationEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mIsMediaDrmHdcpLevelEvaluationEnabled;

    /**
     * Determines whether MediaDrm HDCP level evaluation is enabled.
     * @return {@code true} if MediaDrm HDCP level evaluation is enabled, {@code false} otherwise.
     */
    public boolean isMediaDrmHdcpLevelEvaluationEnabled() {
        return mIsMediaDrmHdcpLevelEvaluationEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mIsNonBlockingAudioRenderingEnabled;

    public boolean isNonBlockingAudioRenderingEnabled() {
        // Like most getters below, this one calls getValue each time rather than keeping a copy,
        // so callers see whatever value the ConfigurationValue holds at the moment of the call.
        return mIsNonBlockingAudioRenderingEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mIsAudioTrackLatencyComputationEnabled;

    private final TimeConfigurationValue mMinAudioTrackLatencySampleInterval;

    private final ConfigurationValue<Boolean> mIsAudioTimestampApiEnabled;

    public boolean isAudioTrackLatencyComputationEnabled() {
        return mIsAudioTrackLatencyComputationEnabled.getValue();
    }

    @Nonnull
    public TimeSpan getMinAudioTrackLatencySampleInterval() {
        // Returns the TimeSpan from the time-typed setting, which defaults to 500 ms.
        return mMinAudioTrackLatencySampleInterval.getValue();
    }

    public boolean isAudioTimestampApiEnabled() {
        return mIsAudioTimestampApiEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mIsAdjustedTimeFrameReleaseEnabled;

    public boolean isAdjustedTimeFrameReleaseEnabled() {
        return mIsAdjustedTimeFrameReleaseEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mIsAudioStallingOptimizationEnabled;

    public boolean isAudioStallingOptimizationEnabled() {
        return mIsAudioStallingOptimizationEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mNewGetBufferApiEnabled;

    public boolean isNewGetBufferApiEnabled() { return mNewGetBufferApiEnabled.getValue(); }

    private final ConfigurationValue<Integer> mMaxConcurrentSampleCount;

    public int getMaxConcurrentSampleCount() {
        return mMaxConcurrentSampleCount.getValue();
    }

    private final ConfigurationValue<Integer> mTickIntervalMillis;

    public int getTickIntervalMillis() {
        return mTickIntervalMillis.getValue();
    }

    private final ConfigurationValue<Boolean> mShouldValidateVideoDecodingCadence;

    public boolean shouldValidateVideoDecodingCadence() {
        return mShouldValidateVideoDecodingCadence.getValue();
    }

    private final ConfigurationValue<Long> mVideoDecodingCadenceThresholdInMillis;

    public long getVideoDecodingCadenceThresholdInMillis() {
        return mVideoDecodingCadenceThresholdInMillis.getValue();
    }

    private final ConfigurationValue<Long> mVideoDecodingCadenceLoggingThresholdInMillis;

    public long getVideoDecodingCadenceLoggingThresholdInMillis() {
        return mVideoDecodingCadenceLoggingThresholdInMillis.getValue();
    }

    private final ConfigurationValue<Integer> mAsyncWatchdogTickIntervalMillis;

    public int getAsyncWatchdogTickIntervalMillis() {
        return mAsyncWatchdogTickIntervalMillis.getValue();
    }

    private final ConfigurationValue<Integer> mAudioTrackBufferMultiplicationFactor;

    /**
     * Only the integer factor is returned. Multiplying it with a buffer size is left to the
     * caller.
     */
    public int getAudioTrackBufferMultiplicationFactor() { return mAudioTrackBufferMultiplicationFactor.getValue(); }

    private final ConfigurationValue<Integer> mPassthroughAudioTrackBufferMultiplicationFactor;

    public int getPassthroughAudioTrackBufferMultiplicationFactor() { return mPassthroughAudioTrackBufferMultiplicationFactor.getValue(); }

    private final ConfigurationValue<Long> mPassThroughAudioTrackTrackBufferSizeUs;

    /**
     * The value is in microseconds, 250000 by default. A caller needing milliseconds must divide
     * by 1000.
     */
    public long getPassThroughAudioTrackBufferSizeUs() {
        return mPassThroughAudioTrackTrackBufferSizeUs.getValue();
    }

    private final ConfigurationValue<Long> mTunnelModeAudioTrackTrackBufferSizeUs;

    public long getTunnelModeAudioTrackBufferSizeUs() {
        return mTunnelModeAudioTrackTrackBufferSizeUs.getValue();
    }

    private final ConfigurationValue<Long> mAudioTrackBufferMinSizeUs;

    /**
     * The minimum and maximum are separate settings. Nothing in this class checks that the minimum
     * stays below the maximum if either is changed.
     */
    public long getAudioTrackBufferMinSizeUs() {
        return mAudioTrackBufferMinSizeUs.getValue();
    }

    private final ConfigurationValue<Long> mAudioTrackBufferMaxSizeUs;

    public long getAudioTrackBufferMaxSizeUs() {
        return mAudioTrackBufferMaxSizeUs.getValue();
    }

    private final ConfigurationValue<Boolean> mWaitForAudioStartupEnabled;

    /**
     * Determines if audio startup wait is enabled.
     * @return {@code true} if audio startup wait is enabled, {@code false} otherwise
     */
    public boolean waitForAudioStartupEnabled() {
        return mWaitForAudioStartupEnabled.getValue();
    }

    private final TimeConfigurationValue mAvSyncRenderThresholdV21;

    @Nonnull
    public TimeSpan getAvSyncRenderThresholdV21() {
        return mAvSyncRenderThresholdV21.getValue();
    }

    private final ConfigurationValue<Boolean> mIsHDMIAudioPassthroughEnabled;

    public boolean isHDMIAudioPassthroughEnabled() {
        return mIsHDMIAudioPassthroughEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mIsOpticalAudioPassthroughEnabled;

    public boolean isOpticalAudioPassthroughEnabled() {
        return mIsOpticalAudioPassthroughEnabled.getValue();
    }

    private final ConfigurationValue<List<String>> mDefaultSupportedAudioCodecs;
    /**
     * The returned list comes from the ConfigurationValue. Whether it can be modified depends on
     * what that value hands back.
     */
    public List<String> getDefaultSupportedAudioCodecs() { return mDefaultSupportedAudioCodecs.getValue(); }

    private final ConfigurationValue<List<String>> mMediaCodecSupportedAudioCodecs;
    public List<String> getMediaCodecSupportedAudioCodecs() { return mMediaCodecSupportedAudioCodecs.getValue(); }

    private final ConfigurationValue<Boolean> mOverrideHDRDeviceCapability;
    public boolean getOverrideHDRDeviceCapability(){
        // Returns the override switch only. It does not look at the HDR feature-name list.
        return mOverrideHDRDeviceCapability.getValue();
    }

    private final ConfigurationValue<List<String>> mHdrSupportFeatureNames;
    /**
     * Gives the configured feature names, by default the three constants declared at the top of
     * the class.
     */
    public List<String> getHdrFeatureNameList() {
        return mHdrSupportFeatureNames.getValue();
    }

    private final ConfigurationValue<Boolean> mIsHdr10Supported;
    public boolean isHdr10Supported(){
        return mIsHdr10Supported.getValue();
    }

    private final ConfigurationValue<Boolean> mIsDolbyVisionHdrSupported;
    public boolean isDolbyVisionHdrSupported(){
        return mIsDolbyVisionHdrSupported.getValue();
    }

    private final ConfigurationValue<Boolean> mWidevineMultiKeyDecryptionEnabled;
    public boolean isWidevineMultiKeyDecryptionEnabled(){
        return mWidevineMultiKeyDecryptionEnabled.getValue();
    }

    private final ConfigurationValue<Long> mSanityEvaluationTimeoutMillis;
    /**
     * In milliseconds, 5000 by default.
     */
    public long getSanityEvaluationTimeoutMillis() { return mSanityEvaluationTimeoutMillis.getValue(); }

    private final ConfigurationValue<Boolean> mIsTunnelModeNewWriteAPIForAudioBufferEnabled;
    public boolean isTunnelModeNewWriteAPIForAudioBufferEnabled() { return mIsTunnelModeNewWriteAPIForAudioBufferEnabled.getValue(); }

    //Scale factor for tunnel mode AudioTrack size.
    private final ConfigurationValue<Float> mTunnelModeAudioTrackSizeScaleFactor;
    /**
     * Unboxes the Float setting, 1.0 by default.
     */
    public float getTunnelModeAudioTrackSizeScaleFactor() { return mTunnelModeAudioTrackSizeScaleFactor.getValue(); }

    private final ConfigurationValue<Boolean> mIsMemStoreBasedRendererZeroMemCopyAllowed;
    public boolean isMemStoreBasedRendererZeroMemCopyAllowed() {
        return mIsMemStoreBasedRendererZeroMemCopyAllowed.getValue();
    }

    public void setIsMemStoreBasedRendererZeroMemCopyAllowed(final boolean isMemStoreBasedRendererZeroMemCopyAllowed) {
        // The only write path in this class. It updates the same ConfigurationValue the getter
        // above reads, and since the instance is shared through getInstance, later reads by any
        // caller go through that updated object.
        mIsMemStoreBasedRendererZeroMemCopyAllowed.updateValue(isMemStoreBasedRendererZeroMemCopyAllowed);
    }

    private final ConfigurationValue<Boolean> mIsMediaCodecZeroMemCopyMediaSourceEnabled;

    public boolean isMediaCodecZeroMemCopyMediaSourceEnabled() { return mIsMediaCodecZeroMemCopyMediaSourceEnabled.getValue(); }

    private final ConfigurationValue<Boolean> mIsConcurrentByteBufferMediaSourceEnabled;

    /**
     * Java keeps method names and field names apart, so this method and the field it reads can
     * share a name. Callers reach it with parentheses.
     */
    public boolean mIsConcurrentByteBufferMediaSourceEnabled() {
        return mIsConcurrentByteBufferMediaSourceEnabled.getValue();
    }

    private final TimeConfigurationValue mAVSyncThreshold;
    public TimeSpan getAVSyncThreshold() {
        // Returns the 100 ms default unless it has been changed. Its twin,
        // shouldReportAVSyncStats, is a separate switch.
        return mAVSyncThreshold.getValue();
    }

    private final ConfigurationValue<Boolean> mShouldReportAVSyncStats;
    public boolean shouldReportAVSyncStats() {
        return mShouldReportAVSyncStats.getValue();
    }

    @Nonnull
    private final TimeConfigurationValue mBufferedTimeThrottle;
    @Nonnull
    public TimeSpan getBufferedTimeThrottle() {
        return mBufferedTimeThrottle.getValue();
    }

    private final ConfigurationValue<Boolean> mIsOmxIlZeroMemCopyEnabled;
    public boolean isOmxIlZeroMemCopyEnabled() {
        return mIsOmxIlZeroMemCopyEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mPersistRendererSchemeFailuresAcrossAppRestarts;
    public boolean shouldPersistRendererSchemeFailuresAcrossAppRestarts() {
        return mPersistRendererSchemeFailuresAcrossAppRestarts.getValue();
    }

    private final ConfigurationValue<Boolean> mShouldFlushBeforeAudioTrackStop;
    public boolean shouldFlushBeforeAudioTrackStop() {
        return mShouldFlushBeforeAudioTrackStop.getValue();
    }

    private final ConfigurationValue<Boolean> mShouldRecreateAudioRendererOnFlush;
    public boolean shouldRecreateAudioRendererOnFlush() {
        return mShouldRecreateAudioRendererOnFlush.getValue();
    }

    private final ConfigurationValue<Boolean> mShouldRetryOnAudioTrackCreationFailure;
    public boolean shouldRetryOnAudioTrackCreationFailure() {
        return mShouldRetryOnAudioTrackCreationFailure.getValue();
    }

    private final ConfigurationValue<Integer> mNumTriesForAudioTrackCreationFailure;
    public int getNumTriesForAudioTrackCreationFailure() {
        // The count of tries, 3 by default. Pair it with the backoff getter below for the pause
        // between tries.
        return mNumTriesForAudioTrackCreationFailure.getValue();
    }

    private final TimeConfigurationValue mBackoffTimeForRetriesOnAudioTrackCreationFailure;
    @Nonnull
    public TimeSpan getBackoffTimeForRetriesOnAudioTrackCreationFailure() {
        return mBackoffTimeForRetriesOnAudioTrackCreationFailure.getValue();
    }

    private final TimeConfigurationValue mAudioTrackWriteFailureRetryDuration;
    @Nonnull
    public TimeSpan getAudioTrackWriteFailureRetryDuration() {
        return mAudioTrackWriteFailureRetryDuration.getValue();
    }

    private final ConfigurationValue<Boolean> mIsAsynchronousModeEnabled;
    private final ConfigurationValue<Boolean> mIsAsynchronousModeEnabledForBeta;
    private final ConfigurationValue<Boolean> mIsAsynchronousModeWeblabEnabled;
    /**
     * Precedence is beta flag first, then the weblab gate, then the plain flag. Example: not a
     * beta user, gate on, treatment T1 gives true; the same with treatment C gives false; gate off
     * gives the plain flag's value.
     */
    public boolean isAsynchronousModeEnabled() {
        //Internal Beta user
        if(BetaConfigProvider.getInstance().provideBetaConfig().isBeta() &&
                mIsAsynchronousModeEnabledForBeta.getValue()) {
            return true;
        }

        //When the weblab is enabled, any treatment other than C turns the mode on.
        if(mIsAsynchronousModeWeblabEnabled.getValue()) {
            final MobileWeblab asyncModeWeblab =
                    PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_ASYNC_MCR_564701");
            // A weblab missing from the PlaybackWeblabs map turns the mode off instead of falling
            // back to the plain flag.
            if (asyncModeWeblab == null) {
                return false;
            }

            // Called on every evaluation before the treatment is read, so repeated calls to this
            // getter trigger the weblab each time.
            asyncModeWeblab.trigger();
            // Any treatment other than C counts as enabled. For example, T1 and T2 both return
            // true.
            return asyncModeWeblab.getCurrentTreatment() != WeblabTreatment.C;
        }

        // Reached only when the caller is not a beta user with the beta flag set, and the weblab
        // gate is off.
        return mIsAsynchronousModeEnabled.getValue();
    }

    private final ConfigurationValue<Integer> mAsyncTaskRetryIntervalMillis;

    public int getAsyncTaskRetryIntervalMillis() {
        // In milliseconds, 10 by default.
        return mAsyncTaskRetryIntervalMillis.getValue();
    }

    private final TimeConfigurationValue mAsyncExecutorShutdownTimeout;
    @Nonnull
    public TimeSpan getAsyncExecutorShutdownTimeout() {
        // The default is 10 seconds.
        return mAsyncExecutorShutdownTimeout.getValue();
    }

    private final ConfigurationValue<Boolean> mIsDynamicVideoSurfaceResizeEnabled;
    public boolean isDynamicVideoSurfaceResizeEnabled() {
        return mIsDynamicVideoSurfaceResizeEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mIsFrameDropSimulationEnabled;
    public boolean isFrameDropSimulationEnabled() {
        return mIsFrameDropSimulationEnabled.getValue();
    }

    private final ConfigurationValue<Integer> mNumSimulatedFrameDrops;
    public int getNumSimulatedFrameDrops() {
        // Read by callers alongside isFrameDropSimulationEnabled. The default count is 0.
        return mNumSimulatedFrameDrops.getValue();
    }

    private final ConfigurationValue<Boolean> mAreTunnelModePipelineStatsEnabled;
    public boolean areTunnelModePipelineStatsEnabled() { return mAreTunnelModePipelineStatsEnabled.getValue(); }

    private final TimeConfigurationValue mTunnelModeDroppedFrameDetectionThreshold;
    @Nonnull
    public TimeSpan getTunnelModeDroppedFrameDetectionThreshold() { return mTunnelModeDroppedFrameDetectionThreshold.getValue(); }

    private final ConfigurationValue<Boolean> mIsHEAACV2EvaluationEnabled;
    public boolean isHEAACV2EvaluationEnabled() {
        return mIsHEAACV2EvaluationEnabled.getValue();
    }

    private final ConfigurationValue<Boolean> mIsVideoSurfaceHotSwapSupported;
    public boolean isVideoSurfaceHotSwapSupported() {
        return mIsVideoSurfaceHotSwapSupported.getValue();
    }

    private final ConfigurationValue<Boolean> mIsDummySurfaceEnabled;

    /**
     * The getters for these two settings are written in the opposite order to their fields. Each
     * getter still reads the field its name matches.
     */
    public boolean isBackgroundAudioPlaybackSupported() {
        return mIsBackgroundAudioPlaybackSupported.getValue();
    }

    private final ConfigurationValue<Boolean> mIsBackgroundAudioPlaybackSupported;
    public boolean isDummySurfaceEnabled() {
        return mIsDummySurfaceEnabled.getValue();
    }

    private final ConfigurationValue<Integer> mMinCompressionRatioAVC;

    public int getMinCompressionRatioAVC() {
        // The defaults are 2 for AVC, then 4 for HEVC and AV1 below.
        return mMinCompressionRatioAVC.getValue();
    }

    private final ConfigurationValue<Integer> mMinCompressionRatioHEVC;

    public int getMinCompressionRatioHEVC() {
        return mMinCompressionRatioHEVC.getValue();
    }

    private final ConfigurationValue<Integer> mMinCompressionRatioAV1;

    public int getMinCompressionRatioAV1() {
        return mMinCompressionRatioAV1.getValue();
    }

    private final ConfigurationValue<Boolean> mIsDolbyOverBluetoothAudioOutputSupported;
    public boolean isDolbyOverBluetoothAudioOutputSupported() { return mIsDolbyOverBluetoothAudioOutputSupported.getValue(); }

    private final ConfigurationValue<Boolean> mIsMediaCodecRecoveryEnabled;
    public boolean isMediaCodecRecoveryEnabled() { return mIsMediaCodecRecoveryEnabled.getValue(); }

    private final ConfigurationValue<Boolean> mUseBackgroundThreadForSurfaceCallbacks;
    public boolean useBackgroundThreadForSurfaceCallbacks() {
        return mUseBackgroundThreadForSurfaceCallbacks.getValue();
    }

    private final ConfigurationValue<Boolean> mIsAtmosDeviceDetectionEnabled;

    /**
     * Check whether FireTv should perform Atmos device detection to allow for Dolby Atmos audio streaming.
     * Enabled either by config or by the weblab, where "treatment C" disables the atmos detection feature in player.
     */
    public boolean isAtmosDeviceDetectionEnabled() {
        // The || short-circuits: when the config flag is true, the weblab is neither looked up nor
        // triggered. With the defaults (config false, gate true), the result depends only on the
        // treatment.
        return mIsAtmosDeviceDetectionEnabled.getValue() || isAtmosDeviceDetectionEnabledViaWeblab();
    }
    private final ConfigurationValue<Boolean> mIsAtmosDeviceDetectionWeblabEnabled;
    /**
     * Private helper for isAtmosDeviceDetectionEnabled. It returns false whenever the gate is off
     * or the weblab is missing.
     */
    private boolean isAtmosDeviceDetectionEnabledViaWeblab() {
        //When the weblab is enabled, any treatment other than C turns detection on.
        if(mIsAtmosDeviceDetectionWeblabEnabled.getValue()) {
            final MobileWeblab atmosWebLab =
                    PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_FIRETV_ATMOS_DETECTION_421724");
            // A missing weblab turns detection off through this path. The config flag in the
            // caller can still turn it on.
            if (atmosWebLab == null) {
                return false;
            }

            // The weblab is triggered before its treatment is read, on every call that reaches
            // this line.
            atmosWebLab.trigger();
            // Any treatment other than C enables detection. For example, T1 gives true and C gives
            // false.
            return atmosWebLab.getCurrentTreatment() != WeblabTreatment.C;
        }
        // With the gate off, the caller's result rests entirely on mIsAtmosDeviceDetectionEnabled.
        return false;
    }

    private final ConfigurationValue<Boolean> mShouldCountOverlappedSampleToFrameDrop;
    public boolean shouldCountOverlappedSampleToFrameDrop() { return mShouldCountOverlappedSampleToFrameDrop.getValue(); }

    private final ConfigurationValue<Boolean> mUseRawBufferedDurationInMediaSource;
    public boolean shouldUseRawBufferedDurationInMediaSource() { return mUseRawBufferedDurationInMediaSource.getValue(); }

    private final ConfigurationValue<Boolean> mIsFilmmakerModeEnabled;

    /**
     * Indicates whether filmmaker mode is enabled to play the content.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public boolean isFilmmakerModeEnabled() { return mIsFilmmakerModeEnabled.getValue(); }

    private final ConfigurationValue<Boolean> mIsPrimeVideoOptimizedContentModeEnabled;

    /**
     * Indicates whether optimized content mode is enabled to play the content.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public boolean isPrimeVideoOptimizedContentModeEnabled() { return mIsPrimeVideoOptimizedContentModeEnabled.getValue(); }

    private final ConfigurationValue<Boolean> mVerboseMediaClockLoggingEnabled;

    @SuppressWarnings("SpellCheckingInspection")
    public boolean isVerboseMediaClockLoggingEnabled() { return mVerboseMediaClockLoggingEnabled.getValue(); }

    private final ConfigurationValue<Boolean> mIsSurfaceCreationCancellationEnabled;

    /**
     * Whether client should cancel an in-progress attempt at surface creation.
     *
     * @return {@code true} if in-progress surface creation cancellation is allowed, {@code false} otherwise
     */
    public boolean isSurfaceCreationCancellationEnabled() { return mIsSurfaceCreationCancellationEnabled.getValue(); }

    private final ConfigurationValue<Set<String>> mRendererResultsToLog;

    @SuppressWarnings("SpellCheckingInspection")
    @Nonnull
    public Set<String> getRendererResultsToLog() { return mRendererResultsToLog.getValue(); }

    private final ConfigurationValue<Boolean> mIsWidevineL3Enabled;
    private final ConfigurationValue<Boolean> mIsWidevineL3EnabledForBeta;
    private final ConfigurationValue<Boolean> mIsWidevineL3WeblabEnabled;

    /**
     * Widevine L3 uses software-based decryption, whereas Widevine L1 delegates this to hardware.
     * Enabled for beta users, by treatment T1 of the weblab when it is enabled, or by config.
     * @return {@code true} if Widevine L3 should be enabled.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public boolean isWidevineL3Enabled() {
        //Internal Beta user
        if(BetaConfigProvider.getInstance().provideBetaConfig().isBeta() &&
                mIsWidevineL3EnabledForBeta.getValue()) {
            // Beta users with the beta flag set are enabled without reading or triggering the
            // weblab.
            return true;
        } else if (mIsWidevineL3WeblabEnabled.getValue()) {
            final MobileWeblab cdmWidevineL3Weblab =
                    PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_L3_3P_670648");
            if (cdmWidevineL3Weblab == null) {
                return false;
            }

            cdmWidevineL3Weblab.trigger();
            // Unlike the other two weblab checks in this class, only treatment T1 enables here.
            // For example, T2 and C both give false.
            return cdmWidevineL3Weblab.getCurrentTreatment().equals(WeblabTreatment.T1);
        }

        // Reached only when the beta condition fails and the weblab gate is off.
        return mIsWidevineL3Enabled.getValue();
    }

    private final ConfigurationValue<Boolean> mRestartPlayerOnDolbyOrTunneledAudioTrackFailure;

    public boolean shouldRestartPlayerOnDolbyOrTunneledAudioTrackFailure() {
        // Defaults to true, so a failure of that kind restarts the player unless the configuration
        // disables it.
        return mRestartPlayerOnDolbyOrTunneledAudioTrackFailure.getValue();
    }

    private final ConfigurationValue<Boolean> mShouldValidateAudioTrackWriteResult;
    public boolean shouldValidateAudioTrackWriteResult() {
        return mShouldValidateAudioTrackWriteResult.getValue();
    }

    private final ConfigurationValue<Boolean> mFrameAccurateAspectRatioHandlingEnabled;
    /**
    * Indicates whether Frame Accurate Aspect Ratio Handling feature needs to be enabled.
    */
    public boolean isFrameAccurateAspectRatioHandlingEnabled() {return mFrameAccurateAspectRatioHandlingEnabled.getValue();}

    private final TimeConfigurationValue mVideoSurfaceMaskTimeout;
    /**
     * Timeout after which the video surface is no longer masked.
     */
    @Nonnull
    public TimeSpan getVideoSurfaceMaskTimeout(){return mVideoSurfaceMaskTimeout.getValue(); }

    private final ConfigurationValue<Boolean> mIsAudioTrackRecoveryEnabled;
    /**
     * Audio-track recovery defaults to off, while the dynamic buffer-size flag on the next setting
     * defaults to on.
     */
    public boolean isAudioTrackRecoveryEnabled() {return mIsAudioTrackRecoveryEnabled.getValue();}

    private final ConfigurationValue<Boolean> mIsDynamicAudioTrackBufferSizeEnabled;
    public boolean isDynamicAudioTrackBufferSizeEnabled() { return mIsDynamicAudioTrackBufferSizeEnabled.getValue(); }

    private final ConfigurationValue<Boolean> mShouldUseProfileForCodecResolution;
    public boolean shouldUseProfileForCodecResolution() { return mShouldUseProfileForCodecResolution.getValue(); }

    private final ConfigurationValue<Boolean> mHandleMidstreamSurfaceDestroy;

    /**
     * Indicates whether notifying the player of Surface switch from valid surface to null surface during playback needs to be enabled.
     */
    public boolean shouldHandleMidstreamSurfaceDestroy() { return mHandleMidstreamSurfaceDestroy.getValue(); }

    private final ConfigurationValue<Boolean> mIsCancelSurfaceCreationAllowed;

    /**
     * Indicates whether cancellation of surface creation for current VSM session should be allowed.
     */
    public boolean isCancelSurfaceCreationAllowed() { return mIsCancelSurfaceCreationAllowed.getValue(); }

    private final ConfigurationValue<Boolean> mShouldThrowNonFatalOnCancelSurfaceCreation;
    /**
     * Whether Player should throw non-fatal exception on unexpected VSM state during surface creation cancellation attempts.
     *
     * @return {@code true} if a non-fatal exception should be thrown upon bad state for an attempt to cancel surface creation, {@code false} otherwise
     */
    public boolean shouldThrowNonFatalOnCancelSurfaceCreation() { return mShouldThrowNonFatalOnCancelSurfaceCreation.getValue(); }

    private final ConfigurationValue<Boolean> mIsTeleporterEnabled;

    /**
     * Defaults to false. The key carries a _2 suffix, so a value stored under a key without that
     * suffix is not read.
     */
    public boolean isTeleporterEnabled() { return mIsTeleporterEnabled.getValue(); }

    private final ConfigurationValue<Integer> mHighFrameRateLowerBand;
    public int getHighFrameRateLowerBand() {
        // Returns the configured integer, 59 by default. This class does not compare it against
        // any frame rate.
        return mHighFrameRateLowerBand.getValue();
    }

    private final ConfigurationValue<Boolean> mShouldEnableAdaptiveRefreshSync;
    public boolean shouldEnableAdaptiveRefreshSync() {
        // On by default, like most of the surface and rendering switches above.
        return mShouldEnableAdaptiveRefreshSync.getValue();
    }
}
