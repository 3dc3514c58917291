/*
 * Collects the device, DRM, codec and display capabilities that describe this player in version-2
 * playback URL requests, and packs them into request objects. The constructors capture the support
 * evaluator, the renderer scheme's type and DRM framework, the HDCP provider and values read once
 * from several config singletons. getDeviceForVod and getDeviceForLive each run the same
 * capability helpers, then build a streaming-technologies block and a device object.
 * getPlaybackSettings and getPlaybackCustomizations build the other request parts. The one piece
 * of mutable shared state is the cached cap video definition, fixed by whichever method first
 * calls getCapVideoDefinition.
 */
package com.amazon.avod.media.service.prsv2;

import android.os.Build;

import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.urlvending.SubtitleRepresentation;
import com.amazon.avod.content.urlvending.TrickplayRepresentation;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.downloadservice.internal.EdgeDeliveryTokenAuthMetric;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.AVODServiceConfig;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants.HdrFormat;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants.VideoFrameRate;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants.VideoQuality;
import com.amazon.avod.media.service.prsv2.common.DesiredAudioTracks;
import com.amazon.avod.media.service.prsv2.common.PlaybackCustomizations;
import com.amazon.avod.media.service.prsv2.common.PlaybackSettings;
import com.amazon.avod.media.service.prsv2.vod.VodPlaybackUrlsDevice;
import com.amazon.avod.media.service.prsv2.vod.VodStreamingTechnologies;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.playbackresourcev2.PlayableLiveManifestTypes;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.HdcpLevelProvider;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PlaybackUrlsCommonParams {
    private static final String SEPARATE_FILE = "SeparateFile";
    private static final String BYTE_OFFSET_RANGE = "ByteOffsetRange";
    private static final String SEPARATOR = ",";
    private static final String ANDROID_SYSTEM = "Android";
    private static final String SETTING_FORMAT_VERSION = "1.0.0";

    /**
     * Built once when the class loads, from the PlaybackResourcesV2Config singleton, so that
     * config must be readable by then. Later changes to the no-HDCP value are not picked up.
     */
    private static final Map<HdcpLevelProvider.HdcpLevel, String> HDCP_LEVEL_MAP = buildHdcpLevelMap();

    @Nonnull
    private final MediaSystem mMediaSystem;
    @Nonnull
    private final DeviceIdentity mDeviceIdentity;
    @Nonnull
    private final HdcpLevelProvider mHdcpLevelProvider;
    @Nonnull
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;
    @Nonnull
    private final PlaybackSupportEvaluator mPlaybackSupportEvaluator;
    @Nonnull
    private final RendererSchemeType mRendererSchemeType;
    @Nullable
    private final DrmFramework mDrmFramework;
    @Nonnull
    private final ContentType mContentType;
    @Nonnull
    private final AVODServiceConfig mAVODServiceConfig;
    private final boolean mSupportsEmbeddedTrickplay;
    @Nonnull
    private final String mTitleId;
    private final boolean mSupportDai;
    private final boolean mDisableHDR;
    private final boolean mForceAVC;
    private final boolean mShouldRequestMultiPeriod;
    private final boolean mShouldRequestAuxiliaryCardsForDownloads;
    @Nonnull
    private final String mVASTManifestTimelineType;
    @Nonnull
    private final ConsumptionType mConsumptionType;
    @Nullable
    private final DesiredAudioTracks mDesiredAudioTracks;
    private final boolean mShouldRequestInBandSubtitlesForDownloads;
    private final boolean mShouldRequestInBandSubtitles;
    private final boolean mShouldRequestInBandTrickPlay;
    @Nonnull
    private final PlaybackResourceConfig mPlaybackResourceConfig;
    @Nonnull
    private final PlaybackConfig mPlaybackConfig;
    @Nonnull
    private final ClientPlaybackParameters mClientPlaybackParameters;
    /**
     * Lazily filled cache for getCapVideoDefinition. It is null until the first call and then
     * never recomputed, so every later request from this instance reports the same tier.
     */
    @Nullable
    private String mStashedCapVideoDefinition;
    /**
     * Set only by the constructors. It decides whether getPlaybackCustomizations sends a reduced
     * cap.
     */
    private boolean mIsUHDPlaybackSupported;
    @Nonnull
    private final AloysiusReportingExtensions mRex;

    /**
     * Convenience constructor that pulls every shared dependency from its singleton. The UHD flag
     * comes from the playbackclient PlaybackConfig, which is a different class from the
     * PlaybackConfig.INSTANCE passed alongside it.
     */
    public PlaybackUrlsCommonParams(@Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                    @Nonnull final RendererScheme rendererScheme,
                                    @Nonnull final ContentType contentType,
                                    @Nonnull final String titleId,
                                    final boolean supportDai,
                                    final boolean disableHDR,
                                    final boolean forceAVC,
                                    @Nonnull final ConsumptionType consumptionType,
                                    @Nullable final DesiredAudioTracks desiredAudioTracks,
                                    @Nonnull final ClientPlaybackParameters clientPlaybackParameters) {
        this(MediaSystem.getInstance(),
                MediaSystemSharedDependencies.getInstance().getDeviceIdentity(),
                MediaSystemSharedDependencies.getInstance().getHdcpLevelProvider(),
                PlaybackResourcesV2Config.getInstance(),
                AVODServiceConfig.getInstance(),
                playbackSupportEvaluator,
                rendererScheme,
                contentType,
                titleId,
                supportDai,
                disableHDR,
                forceAVC,
                AuxiliaryCardsConfig.getInstance(),
                AdsConfig.getInstance(),
                consumptionType,
                desiredAudioTracks,
                PlaybackResourceConfig.getInstance(),
                PlaybackConfig.INSTANCE,
                clientPlaybackParameters,
                com.amazon.avod.playbackclient.config.PlaybackConfig.getInstance().isUHDPlaybackSupported());
    }

    /**
     * The auxiliary-cards and ads configs are not null-checked or kept. Their flags and timeline
     * type are read here once, so config changes after construction do not reach later requests.
     */
    public PlaybackUrlsCommonParams(@Nonnull final MediaSystem mediaSystem,
                                    @Nonnull final DeviceIdentity deviceIdentity,
                                    @Nonnull final HdcpLevelProvider hdcpLevelProvider,
                                    @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config,
                                    @Nonnull final AVODServiceConfig avodServiceConfig,
                                    @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                    @Nonnull final RendererScheme rendererScheme,
                                    @Nonnull final ContentType contentType,
                                    @Nonnull final String titleId,
                                    final boolean supportDai,
                                    final boolean disableHDR,
                                    final boolean forceAVC,
                                    @Nonnull final AuxiliaryCardsConfig auxiliaryCardsConfig,
                                    @Nonnull final AdsConfig adsConfig,
                                    @Nonnull final ConsumptionType consumptionType,
                                    @Nullable final DesiredAudioTracks desiredAudioTracks,
                                    @Nonnull final PlaybackResourceConfig playbackResourceConfig,
                                    @Nonnull final PlaybackConfig playbackConfig,
                                    @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                    final boolean isUHDPlaybackSupported) {
        mMediaSystem = Preconditions.checkNotNull(mediaSystem, "mediaSystem");
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        mHdcpLevelProvider = Preconditions.checkNotNull(hdcpLevelProvider, "hdcpLevelProvider");
        mPlaybackResourcesV2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
        mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
        // Only the scheme's type and DRM framework are kept. The DRM framework may be null even
        // though getDrmStrength and getDrmType dereference it.
        Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        mRendererSchemeType = rendererScheme.getSchemeType();
        mDrmFramework = rendererScheme.getDrmFramework();
        mContentType = Preconditions.checkNotNull(contentType, "contentType");
        mAVODServiceConfig = Preconditions.checkNotNull(avodServiceConfig, "avodServiceConfig");
        mSupportsEmbeddedTrickplay = mAVODServiceConfig.supportsEmbeddedTrickplay();
        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mSupportDai = supportDai;
        mDisableHDR = disableHDR;
        mForceAVC = forceAVC;
        mShouldRequestMultiPeriod = auxiliaryCardsConfig.shouldRequestMultiPeriod();
        mShouldRequestAuxiliaryCardsForDownloads = auxiliaryCardsConfig.isAuxiliaryCardStitchingEnabledForDownloads();
        mVASTManifestTimelineType = adsConfig.getVASTManifestTimelineType();
        mConsumptionType = Preconditions.checkNotNull(consumptionType, "consumptionType");
        mDesiredAudioTracks = desiredAudioTracks;
        mShouldRequestInBandSubtitlesForDownloads = auxiliaryCardsConfig.shouldRequestInBandSubtitlesForDownloads();
        mShouldRequestInBandSubtitles = auxiliaryCardsConfig.shouldRequestInBandSubtitles();
        mShouldRequestInBandTrickPlay = auxiliaryCardsConfig.shouldRequestInBandTrickPlay();
        mPlaybackResourceConfig = Preconditions.checkNotNull(playbackResourceConfig, "playbackResourceConfig");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mClientPlaybackParameters = Preconditions.checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");
        mIsUHDPlaybackSupported = isUHDPlaybackSupported;

        mRex = AloysiusReportingExtensions.getInstance();
    }

    /**
     * Builds the VOD device object. The cap video definition is computed first because
     * getDrmStrength needs it together with the HDR formats. DASH is the only technology added
     * here, and streamingTechnologiesWithData names it only when the DASH block was actually set.
     */
    public VodPlaybackUrlsDevice getDeviceForVod(@Nonnull final List<Integer> avodEligibleCreativeApiVersions) {
        final String capVideoDefinition = getCapVideoDefinition();
        final String maxPlaybackResolution = getMaxPlaybackResolution();
        final String drmKeyScheme = getDrmKeyScheme();
        final String drmType = getDrmType();
        final List<String> allFrameRates = getFrameRates();
        final List<HdrFormat> dynamicRangeFormats = getDynamicRangeFormats();
        final String drmStrength = getDrmStrength(capVideoDefinition, dynamicRangeFormats);
        final String hdcpLevel = getHdcpLevel();

        final List<String> streamingTechnologiesWithData = new ArrayList<>();
        final List<String> bitrateAdaptations = getDashBitrateAdaptations();
        final List<String> allowedVideoCodecs = getCodecs();
        final List<String> supportedStreamingTechnologies = mPlaybackResourcesV2Config.getSupportedStreamingTechnologies();

        final VodStreamingTechnologies streamingTechnologies = new VodStreamingTechnologies();

        String defaultDashManifestThinningToSupportedResolution = mPlaybackResourcesV2Config.getDefaultDashManifestThinningToSupportedResolution();

        // Variable aspect ratio parameters are only sent when the playback resource config asks for them.
        final String supportsFrameAccurateVariableAspectRatioHandlingValue;
        final String supportsNonFrameAccurateVariableAspectRatioHandlingValue;
        final Integer currentScreenHorizontalResolutionPixels;
        final Integer currentScreenVerticalResolutionPixels;

        if (mPlaybackResourceConfig.shouldAppendVariableAspectRatioParams()){
            // Asks the renderer scheme controller for a fresh scheme of the same type to query the
            // capability detector. The stored RendererScheme is not used for this.
            final boolean supportsFrameAccurateVariableAspectRatioHandling =
                    mMediaSystem.getRendererSchemeController().getRendererScheme(mRendererSchemeType, null).getCapabilityDetector().supportsFrameAccurateVariableAspectRatioHandling();

            // Frame-accurate handling is reported from the detector result, which also feeds the
            // non-frame-accurate value below.
            supportsFrameAccurateVariableAspectRatioHandlingValue = supportsFrameAccurateVariableAspectRatioHandling
                    ? "supported" : "notSupported";
            // Non-frame-accurate handling counts as supported if frame-accurate handling is, or if
            // playback config enables it. Example: detector false and config true gives
            // "notSupported" on the device but "supported" in the DASH block.
            supportsNonFrameAccurateVariableAspectRatioHandlingValue = supportsFrameAccurateVariableAspectRatioHandling
                    || mPlaybackConfig.isNonFrameAccurateAspectRatioHandlingEnabled() ? "supported" : "notSupported";

            // Screen size is sent only on this branch. Otherwise both pixel values stay null.
            final DeviceConfiguration deviceConfiguration = mMediaSystem.getMediaSystemSharedContext().getDeviceConfiguration();
            currentScreenHorizontalResolutionPixels = deviceConfiguration.getScreenWidth();
            currentScreenVerticalResolutionPixels = deviceConfiguration.getScreenHeight();
        }
        else {
            supportsFrameAccurateVariableAspectRatioHandlingValue = "notSupported";
            supportsNonFrameAccurateVariableAspectRatioHandlingValue = "notSupported";
            currentScreenHorizontalResolutionPixels = null;
            currentScreenVerticalResolutionPixels = null;
        }

        // getDashBitrateAdaptations never returns an empty list, so in practice this depends only
        // on the configured technologies containing "DASH".
        if (!bitrateAdaptations.isEmpty() && supportedStreamingTechnologies.contains("DASH")) {
            final String architecture;

            @Nullable String manifestTimelineType = null;
            @Nullable String vastManifestType = null;

            // For SSAI requests, the ads timeline type and a "List" VAST manifest type are sent,
            // and the architecture becomes MultiPeriod when the auxiliary-cards config asks for
            // it. For non-SSAI requests, both stay null and the architecture is Native.
            if (shouldRequestSSAIResources(mConsumptionType)) {
                manifestTimelineType = mVASTManifestTimelineType;
                if (mShouldRequestMultiPeriod) {
                    architecture = "MultiPeriod";
                } else {
                    architecture = "Native";
                }
                vastManifestType = "List";
            } else {
                architecture = "Native";
            }
            final List<String> subtitleRepresentations = getSubtitleRepresentations(mConsumptionType);
            final List<String> trickPlayRepresentations = getTrickplayRepresentations();

            final List<String> effectiveFragmentRepresentations = getFragmentRepresentations();

            // Calling this reports the token-exchange metrics, so for VOD they fire only when the
            // DASH block is built.
            final List<String> edgeDeliveryTokenSchemes = getEdgeDeliveryAuthorizationSchemes();

            streamingTechnologies.setDash(new VodStreamingTechnologies.Dash(bitrateAdaptations,
                    allowedVideoCodecs,
                    drmKeyScheme,
                    drmStrength,
                    drmType,
                    allFrameRates,
                    dynamicRangeFormats,
                    defaultDashManifestThinningToSupportedResolution,
                    manifestTimelineType,
                    architecture,
                    vastManifestType,
                    subtitleRepresentations,
                    trickPlayRepresentations,
                    supportsNonFrameAccurateVariableAspectRatioHandlingValue,
                    effectiveFragmentRepresentations,
                    edgeDeliveryTokenSchemes));
            streamingTechnologiesWithData.add("DASH");
        }

        // Debug-only summary of the key values. It does not affect the request.
        PlayerDLog.logf("PRSv2 vodPlaybackUrls request key parameters: %s",
                String.format(Locale.US, "capVideoDefinition %s, maxVideoResolution %s, hdcpLevel %s, drmKeyScheme %s, drmStrength %s, drmType %s, frameRates %s, codecs %s, dynamicRangeFormats %s, acceptedCreativeApis %s",
                        capVideoDefinition, maxPlaybackResolution, hdcpLevel, drmKeyScheme, drmStrength, drmType, allFrameRates, allowedVideoCodecs, dynamicRangeFormats, avodEligibleCreativeApiVersions));

        return new VodPlaybackUrlsDevice(getDeviceCategory(),
                hdcpLevel,
                getOperatingSystem(),
                ANDROID_SYSTEM,
                supportsFrameAccurateVariableAspectRatioHandlingValue,
                currentScreenHorizontalResolutionPixels,
                currentScreenVerticalResolutionPixels,
                maxPlaybackResolution,
                streamingTechnologies,
                streamingTechnologiesWithData,
                avodEligibleCreativeApiVersions);
    }

    /**
     * Builds the live device object. Unlike VOD, it also sends firmware, live manifest types,
     * playable manifest types and thumbnail representations, and it may add SmoothStreaming
     * besides DASH.
     */
    public LivePlaybackUrlsDevice getDeviceForLive(@Nonnull final List<Integer> avodEligibleCreativeApiVersions) {
        final String firmware = getFirmware();
        final String capVideoDefinition = getCapVideoDefinition();
        final String maxPlaybackResolution = getMaxPlaybackResolution();
        final String drmKeyScheme = getDrmKeyScheme();
        final String drmType = getDrmType();
        final List<String> fragmentRepresentation = getFragmentRepresentations();
        final List<String> allFrameRates = getFrameRates();
        final List<HdrFormat> dynamicRangeFormats = getDynamicRangeFormats();
        final String drmStrength = getDrmStrength(capVideoDefinition, dynamicRangeFormats);
        final String hdcpLevel = getHdcpLevel();
        // Called before any branch, so each live request reports the token-exchange metrics
        // whenever the exchange is enabled.
        final List<String> edgeDeliveryAuthorizationSchemes = getEdgeDeliveryAuthorizationSchemes();

        final List<String> streamingTechnologiesWithData = new ArrayList<>();
        final List<String> bitrateAdaptations = getDashBitrateAdaptations();
        final List<String> allowedVideoCodecs = getCodecs();
        final List<String> supportedStreamingTechnologies = mPlaybackResourcesV2Config.getSupportedStreamingTechnologies();

        final LiveStreamingTechnologies streamingTechnologies = new LiveStreamingTechnologies();

        if (!bitrateAdaptations.isEmpty() && supportedStreamingTechnologies.contains("DASH")) {
            streamingTechnologies.setDash(new LiveStreamingTechnologies.Dash(bitrateAdaptations, allowedVideoCodecs, drmKeyScheme, drmStrength, drmType, fragmentRepresentation, allFrameRates, dynamicRangeFormats, edgeDeliveryAuthorizationSchemes));
            streamingTechnologiesWithData.add("DASH");
        }

        if (supportedStreamingTechnologies.contains("SmoothStreaming")) {
            // SmoothStreaming always uses a fixed "CBR" adaptation instead of the device
            // adaptations, and it carries no edge delivery schemes.
            streamingTechnologies.setSmoothStreaming(new LiveStreamingTechnologies.SmoothStreaming(Arrays.asList("CBR"), allowedVideoCodecs, drmKeyScheme, drmStrength, drmType, fragmentRepresentation, allFrameRates, dynamicRangeFormats));
            streamingTechnologiesWithData.add("SmoothStreaming");
        }

        // Starts from the configured manifest types, then forces DAI to "notSupported" when DAI is
        // off. DAI trickplay is only ever set to "supported" here, never cleared.
        final PlayableLiveManifestTypes playableLiveManifestTypes = new PlayableLiveManifestTypes(mPlaybackResourcesV2Config.getPlayableLiveManifestTypes());
        if (!mSupportDai) {
            playableLiveManifestTypes.setSupportsDai("notSupported");
        }
        if (mPlaybackResourcesV2Config.isDAITrickplaySupported()) {
            playableLiveManifestTypes.setSupportsDAITrickplay("supported");
        }

        PlayerDLog.logf("PRSv2 livePlaybackUrls request key parameters: %s",
                String.format(Locale.US, "capVideoDefinition %s, maxVideoResolution %s, hdcpLevel %s, drmKeyScheme %s," +
                                " drmStrength %s, drmType %s, frameRates %s, codecs %s, dynamicRangeFormats %s, acceptedCreativeApis %s",
                        capVideoDefinition,
                        maxPlaybackResolution,
                        hdcpLevel,
                        drmKeyScheme,
                        drmStrength,
                        drmType,
                        allFrameRates,
                        allowedVideoCodecs,
                        dynamicRangeFormats,
                        avodEligibleCreativeApiVersions));

        return new LivePlaybackUrlsDevice(getDeviceCategory(),
                firmware,
                hdcpLevel,
                getOperatingSystem(),
                ANDROID_SYSTEM,
                getLiveManifestTypes(),
                maxPlaybackResolution,
                playableLiveManifestTypes,
                streamingTechnologies,
                streamingTechnologiesWithData,
                getThumbnailRepresentations(),
                avodEligibleCreativeApiVersions);
    }

    @Nonnull
    public PlaybackSettings getPlaybackSettings() {
        // The app version is sent as its major number only. The heuristic profile may be null when
        // the client parameters lack it.
        return new PlaybackSettings(SETTING_FORMAT_VERSION,
                mMediaSystem.getPlayerName(),
                android.os.Build.MODEL,
                getFirmware(),
                String.valueOf(mDeviceIdentity.getAppMajorVersion()),
                mTitleId,
                getHeuristicProfile());
    }

    @Nonnull
    public PlaybackCustomizations getPlaybackCustomizations() {
        // When UHD playback is supported, no cap is sent (null). Otherwise the cached cap
        // definition is sent, which may be "HD" or "SD", or "UHD" if the evaluator reports UHD.
        final String reducedCapVideoDefinition;
        if (mIsUHDPlaybackSupported) {
            reducedCapVideoDefinition = null;
        } else {
            reducedCapVideoDefinition = getCapVideoDefinition();
        }
        return new PlaybackCustomizations(reducedCapVideoDefinition, mDesiredAudioTracks);
    }

    @Nonnull
    private String getDeviceCategory() {
        return ParamsCreatorUtils.getDeviceCategory();
    }

    @Nonnull
    private String getFirmware() {
        // Produces "fmw:<SDK string>-app:<app version name>". The same value goes into the live
        // device object and the playback settings.
        return "fmw:" + Build.VERSION.SDK +
                "-app:" + mDeviceIdentity.getAppVersionName();
    }

    /**
     * Get the HDCP level available on this device as a String version that matches
     * what the server expects.
     */
    @Nonnull
    public String getHdcpLevel() {
        // Maps the provider's current level through HDCP_LEVEL_MAP, reading the provider on each
        // call so level changes between requests are reflected.
        return HDCP_LEVEL_MAP.get(mHdcpLevelProvider.getCurrentHdcpLevel());
    }

    @Nullable
    public String getHeuristicProfile() {
        return mClientPlaybackParameters.getParam("heuristicProfile");
    }

    @Nonnull
    private static Map<HdcpLevelProvider.HdcpLevel, String> buildHdcpLevelMap() {
        // The mapping is passed to Preconditions2.checkFullKeyMapping with the HdcpLevel enum
        // class. NO_HDCP_SUPPORT and LOCAL_DISPLAY share the configured value, and HDCP_1_0 is
        // reported as "1.1".
        final String hdcpLevelForNoHdcpInputDevice = PlaybackResourcesV2Config.getInstance().getHdcpLevelForNoHdcpInputDevice();
        return Preconditions2.checkFullKeyMapping(HdcpLevelProvider.HdcpLevel.class, new ImmutableMap.Builder<HdcpLevelProvider.HdcpLevel, String>()
                .put(HdcpLevelProvider.HdcpLevel.NO_HDCP_SUPPORT, hdcpLevelForNoHdcpInputDevice)
                // Local display is reported the same as no HDCP support
                .put(HdcpLevelProvider.HdcpLevel.LOCAL_DISPLAY, hdcpLevelForNoHdcpInputDevice)
                .put(HdcpLevelProvider.HdcpLevel.HDCP_1_0, "1.1")
                .put(HdcpLevelProvider.HdcpLevel.HDCP_2_0, "2.0")
                .put(HdcpLevelProvider.HdcpLevel.HDCP_2_1, "2.1")
                .put(HdcpLevelProvider.HdcpLevel.HDCP_2_2, "2.2")
                .build());
    }

    @Nonnull
    private String getOperatingSystem() {
        // Concatenated with no space, giving "Android" followed directly by Build.VERSION.RELEASE.
        return ANDROID_SYSTEM + Build.VERSION.RELEASE;
    }

    @Nonnull
    private List<String> getLiveManifestTypes() {
        // Splits the configured capability string on commas without trimming, so a space after a
        // comma stays in the next entry.
        return Arrays.asList(mPlaybackResourcesV2Config.getLiveManifestCapabilities().split(SEPARATOR));
    }

    @Nonnull
    private String getMaxPlaybackResolution() {
        // Checks run highest first, so a device reporting both UHD and HD gets "2160p". Devices
        // reporting neither get "576p". This matches the tiers in getCapVideoDefinition but is
        // recomputed on each call.
        if (mPlaybackSupportEvaluator.isUhdSupported(mRendererSchemeType)) {
            return "2160p";
        }

        if (mPlaybackSupportEvaluator.isHdSupported(mRendererSchemeType)) {
            return "1080p";
        }

        return "576p";
    }

    @Nonnull
    private List<String> getDashBitrateAdaptations() {
        // When the evaluator gives no override, the configured default is added into that same
        // list, which must therefore be mutable. Each result then has at least one entry.
        final List<String> deviceBitrateAdaptationsOverride = mPlaybackSupportEvaluator.getDeviceBitrateAdaptationsOverride(mRendererSchemeType);
        if (deviceBitrateAdaptationsOverride.isEmpty()) {
            deviceBitrateAdaptationsOverride.add(mPlaybackResourcesV2Config.getDefaultDashBitrateAdaptation());
        }
        return deviceBitrateAdaptationsOverride;
    }

    @Nonnull
    private List<String> getCodecs() {
        // Forcing AVC ignores the evaluator's codec override entirely. Through
        // isHdrRequestedAndSupported, it also turns HDR off.
        if (this.mForceAVC) {
            return ImmutableList.of("H264");
        }
        return mPlaybackSupportEvaluator.getDeviceVideoCodecOverride(mRendererSchemeType);
    }

    @Nonnull
    private String getDrmKeyScheme() {
        // The answer depends on both the renderer scheme type and the content type, so live and
        // VOD params can differ.
        if (mPlaybackSupportEvaluator.isMultiKeyDecryptionSupported(mRendererSchemeType, mContentType)) {
            return "DualKey";
        }
        return "SingleKey";
    }

    @Nonnull
    private String getDrmStrength(@Nonnull final String capVideoDefinition, @Nonnull List<HdrFormat> supportedHDRFormats) {
        Preconditions.checkNotNull(capVideoDefinition, "capVideoDefinition");
        // Only LEVEL_1, SL_2000 and SL_3000 reach L30 or L40. Example: LEVEL_1 with cap "HD" and
        // formats [Hdr10] gives "L40". The same level with cap "HD" and [None] gives "L30". Any
        // other level gives "L10" regardless of cap or HDR.
        final DrmSecurityLevel drmSecurityLevel = mDrmFramework.getDrmSecurityLevel();

        switch (drmSecurityLevel) {
            case LEVEL_1:
            case SL_2000:
            case SL_3000:
                // UHD or HDR playback asks for the highest strength
                if (VideoQuality.UHD.name().equals(capVideoDefinition) ||
                        supportedHDRFormats.contains(HdrFormat.Hdr10) || supportedHDRFormats.contains(HdrFormat.DolbyVision)) {
                    return "L40";
                }
                return "L30";
            default:
                return "L10";
        }
    }

    @Nonnull
    private String getDrmType() {
        // Sends the enum constant name of the framework's current DRM scheme.
        return mDrmFramework.getCurrentDrmScheme().name();
    }

    @Nonnull
    public String getCapVideoDefinition() {
        if (mStashedCapVideoDefinition == null) {
            // Picks UHD, then HD, then SD from the evaluator. Example: UHD unsupported and HD
            // supported stores "HD", and every later call returns it.
            mStashedCapVideoDefinition = mPlaybackSupportEvaluator.isUhdSupported(mRendererSchemeType) ?
                    VideoQuality.UHD.name()
                    : (mPlaybackSupportEvaluator.isHdSupported(mRendererSchemeType) ? VideoQuality.HD.name() : VideoQuality.SD.name());
        }

        return mStashedCapVideoDefinition;
    }

    @Nonnull
    private List<String> getThumbnailRepresentations() {
        final List<String> thumbnailRepresentations = new ArrayList<>();

        // Embedded trickplay support from the service config gives ["InManifest"]; otherwise the
        // list is ["None"]. This is used only for live requests.
        if (mSupportsEmbeddedTrickplay) {
            thumbnailRepresentations.add("InManifest");
            return thumbnailRepresentations;
        }

        thumbnailRepresentations.add("None");
        return thumbnailRepresentations;
    }

    @Nonnull
    private List<String> getFragmentRepresentations() {
        // Both fragment forms are always offered, ByteOffsetRange first, for VOD DASH and all live
        // technologies.
        return Arrays.asList(BYTE_OFFSET_RANGE, SEPARATE_FILE);
    }

    @Nullable
    private List<String> getEdgeDeliveryAuthorizationSchemes() {
        // Side-effecting getter: each enabled call reports to Aloysius and increments the
        // token-exchange counter before returning ["PVExchangeV1"]. When disabled it returns null
        // rather than an empty list.
        if (mPlaybackConfig.shouldEnableTokenExchange()) {
            mRex.report(AloysiusReportingExtensions.REXType.REQUESTED_SCHEME_PV_EXCHANGE_V1, 1L);
            new ValidatedCounterMetricBuilder(EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_REQUESTED).report();
            PlayerDLog.devf("PRSv2 request for PV_EXCHANGE_V1 scheme. Reporting to Aloysius");
            return Arrays.asList("PVExchangeV1");
        } else {
            return null;
        }
    }


    @Nonnull
    private List<HdrFormat> getDynamicRangeFormats() {
        // HDR off, forced AVC or no HDR support gives [None]. Otherwise the evaluator's formats
        // are passed on unchanged, and they can raise the DRM strength to L40.
        if (isHdrRequestedAndSupported()) {
            return mPlaybackSupportEvaluator.getSupportedHdrFormats(mRendererSchemeType);
        }
        return ImmutableList.of(HdrFormat.None);
    }

    @Nonnull
    private List<String> getFrameRates() {
        final List<String> frameRates = new ArrayList<>();
        // Standard is always sent first, and at most one High entry follows it.
        frameRates.add((VideoFrameRate.Standard.toString()));

        // High is added only when the frame-rate override is enabled and the device supports at
        // least HD, UHD or HDR. Example: override enabled with only HD support gives [Standard,
        // High]. Override disabled gives [Standard] even on UHD.
        if (mAVODServiceConfig.isVideoFrameRateOverrideEnabled(mPlaybackSupportEvaluator, mRendererSchemeType) &&
                (mPlaybackSupportEvaluator.isUhdSupported(mRendererSchemeType) ||
                        isHdrRequestedAndSupported() ||
                        mPlaybackSupportEvaluator.isHdSupported(mRendererSchemeType))) {
            frameRates.add(VideoFrameRate.High.toString());
        }

        return frameRates;
    }

    private boolean isHdrRequestedAndSupported() {
        // HDR needs three things: it is not disabled by the caller, AVC is not forced, and the
        // evaluator supports it for this scheme type.
        return !mDisableHDR && !mForceAVC && mPlaybackSupportEvaluator.isHdrSupported(mRendererSchemeType);
    }

    private boolean shouldRequestSSAIResources(@Nonnull final ConsumptionType consumptionType) {
        // Streaming always uses SSAI resources, and downloads follow the auxiliary-cards download
        // flag. Any other consumption type is logged and treated as no SSAI, which leaves the
        // architecture Native in getDeviceForVod.
        switch (consumptionType) {
            case Download :
                return mShouldRequestAuxiliaryCardsForDownloads;
            case Streaming:
                return true;
            default:
                PlayerDLog.logf("Encountered invalid consumptionType: %s", consumptionType.toString());
                return false;
        }
    }

    @Nonnull
    private List<String> getSubtitleRepresentations(@Nonnull final ConsumptionType consumptionType) {
        final ImmutableList.Builder<String> subtitleRepresentationBuilder = new ImmutableList.Builder<String>();
        // Configured representations come first, and the in-band entry is appended after them.
        subtitleRepresentationBuilder.addAll(mPlaybackResourcesV2Config.getSubtitleRepresentations());
        switch (consumptionType) {
            case Download :
                // A download with both in-band flags set gets SeparateStreamInManifest twice,
                // because the builder keeps duplicates.
                if (mShouldRequestInBandSubtitlesForDownloads) {
                    subtitleRepresentationBuilder.add(SubtitleRepresentation.SeparateStreamInManifest.name());
                }
                // Downloads also take the streaming setting
            case Streaming:
                if (mShouldRequestInBandSubtitles) {
                    subtitleRepresentationBuilder.add(SubtitleRepresentation.SeparateStreamInManifest.name());
                }
                break;
            default:
                // Unknown consumption types still return the configured representations, just with
                // no in-band entry added.
                PlayerDLog.logf("Encountered invalid consumptionType: %s", consumptionType.toString());
        }
        return subtitleRepresentationBuilder.build();
    }

    @Nonnull
    private List<String> getTrickplayRepresentations() {
        final ImmutableList.Builder<String> trickplayRepresentationBuilder = new ImmutableList.Builder<String>();
        // The in-band trickplay entry is appended after the configured ones. Unlike subtitles, it
        // does not depend on consumption type.
        trickplayRepresentationBuilder.addAll(mPlaybackResourcesV2Config.getTrickplayRepresentations());

        if (mShouldRequestInBandTrickPlay) {
            trickplayRepresentationBuilder.add(TrickplayRepresentation.SeparateStreamInManifest.name());
        }
        return trickplayRepresentationBuilder.build();
    }
}
