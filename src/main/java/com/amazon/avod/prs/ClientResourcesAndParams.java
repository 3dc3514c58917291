/*
 * Assembles the description of a playback resource request: which resource kinds to ask for, and
 * which query-string and post-body parameters to attach. The choice depends on video material
 * type, device capability and config flags. newInstance pulls device capabilities from the nested
 * static holder, whose getters block until initialize has run, and passes them to the
 * constructors. The constructors fix the resource set and build both parameter maps eagerly, and
 * callers read the finished immutable results through the DesiredResource and AdditionalParams
 * methods. Live requests with the Sye player enabled also wait for adsInitialize, because the
 * query map then carries ad-tracking fields.
 */
package com.amazon.avod.prs;

import android.os.Build;

import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.parentalControl.PinProofConfig;
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.util.SyeConfig;
import com.amazon.avod.xray.XRayDeviceClass;
import com.amazon.avod.xray.XRayPlaybackMode;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;

public class ClientResourcesAndParams implements DesiredResource, AdditionalParams {
    /**
     * Read once at class load. It must stay declared above the resource sets, because
     * COMMON_VOD_RESOURCES() and LIVE_RESOURCES(...) read it during static initialization and
     * would see false if it were initialized after them.
     */
    static final boolean IS_PROFILE_LOCK_ENABLED = PlaybackResourceConfig.getInstance().isPvProfileLockEnabled();
    static final Set<Resource> COMMON_VOD_RESOURCES = COMMON_VOD_RESOURCES();
    /**
     * Feature content gets everything in the common set plus transition timecodes, while trailers
     * get just the common set.
     */
    static final Set<Resource> CONTENT_RESOURCES = ImmutableSet.<Resource>builder()
        .addAll(COMMON_VOD_RESOURCES)
        .add(Resource.TransitionTimecodes)
        .build();
    static final Set<Resource> TRAILER_RESOURCES = COMMON_VOD_RESOURCES;
    /**
     * Two prebuilt live sets. The second adds one linear restriction resource, whose kind depends
     * on profile lock, and the constructor picks it instead of the map entry when live linear
     * restriction is enabled.
     */
    static final Set<Resource> LIVE_RESOURCES = LIVE_RESOURCES(false);
    static final Set<Resource> LIVE_RESOURCES_WITH_LINEAR_RESTRICTION = LIVE_RESOURCES(true);
    /**
     * External material asks only for audio/video URLs.
     */
    static final Set<Resource> EXTERNAL_RESOURCES = ImmutableSet.of(Resource.AudioVideoUrls);

    /**
     * Lookup for every case except live with linear restriction; a material type absent here makes
     * the constructor throw with "Unsupported VideoMaterialType". It must come after the sets
     * above, since a set not yet initialized would still be null and ImmutableMap.of rejects null
     * values.
     */
    private static final ImmutableMap<VideoMaterialType, Set<Resource>> URL_RESOURCE_MAPPING =
        ImmutableMap.of(
            VideoMaterialType.Feature, CONTENT_RESOURCES,
            VideoMaterialType.Trailer, TRAILER_RESOURCES,
            VideoMaterialType.LiveStreaming, LIVE_RESOURCES,
            VideoMaterialType.External, EXTERNAL_RESOURCES
        );

    private final MediaSystem mMediaSystem;
    /**
     * Config flags copied once in the constructor, before the query map is built, because
     * buildQueryStringParams reads them from the instance rather than from its parameters.
     */
    private final boolean mShouldAppendManufacturerInfo;
    private final boolean mShouldAppendModelInfo;
    private final boolean mShouldAppendChipsetInfo;
    private final boolean mShouldAppendOSVersionInfo;
    private final boolean mShouldSendSupportedDRMKeyScheme;
    private final boolean mShouldAppendPlayerVersionParams;

    /**
     * Also assigned before buildQueryStringParams runs; it decides whether the high frame rate
     * override key is sent.
     */
    private final boolean mIsVideoFrameRateOverrideSupported;

    private final Set<Resource> mResourceSet;
    private final Map<String, String> mQueryStringMap;
    private final Map<String, String> mPostBodyStringMap;
    /**
     * Cached so that hasPostBodyParams always agrees with the map handed out by getPostBodyParams.
     */
    private final boolean mHasPostBodyParams;

    /**
     * Blocks until ClientResourcesExternalParamHolder.initialize has run, as every holder getter
     * that calls waitOnInitialization does.
     */
    @Nonnull
    public static XrayTokenProvider getXrayTokenProvider() {
        return ClientResourcesExternalParamHolder.getXrayTokenProvider();
    }

    @Nonnull
    public static String getCurrentDeviceClass() {
        return ClientResourcesExternalParamHolder.getXRayDeviceClass().getValue();
    }

    /**
     * Blocks on the separate ads latch until adsInitialize has run, then asks the collector using
     * its stored timeout.
     */
    @Nonnull
    public static AdvertisingIdCollector.AdvertisingInfo getAdvertisingInfo() {
        return ClientResourcesExternalParamHolder.getAdvertisingInfo();
    }

    /**
     * Eight fixed VOD resource kinds, plus playback restriction challenges when profile lock is
     * on, giving nine.
     */
    private static ImmutableSet<Resource> COMMON_VOD_RESOURCES() {
        final ImmutableSet.Builder<Resource> builder = ImmutableSet.builder();
        builder.add(
            Resource.DevicePlaybackConfiguration,
            Resource.CatalogMetadata,
            Resource.TrickplayUrls,
            Resource.SubtitlePresets,
            Resource.ForcedNarratives,
            Resource.SubtitleUrls,
            Resource.XRayMetadata,
            Resource.WhisperSyncBookmark
        );
        if (IS_PROFILE_LOCK_ENABLED) {
            builder.add(Resource.PlaybackRestrictionChallenges);
        }
        return builder.build();
    }

    /**
     * Four live resource kinds. With enableLinearRestriction a fifth is added:
     * LinearRestrictionChallenges under profile lock, or LinearRestrictions otherwise.
     */
    private static ImmutableSet<Resource> LIVE_RESOURCES(final boolean enableLinearRestriction) {
        final ImmutableSet.Builder<Resource> builder = ImmutableSet.builder();
        builder.add(
            Resource.DevicePlaybackConfiguration,
            Resource.LiveSchedule,
            Resource.SubtitlePresets,
            Resource.XRayMetadata
        );
        if (enableLinearRestriction) {
            builder.add(IS_PROFILE_LOCK_ENABLED ? Resource.LinearRestrictionChallenges : Resource.LinearRestrictions);
        }
        return builder.build();
    }

    
    /**
     * Production entry point that gathers every device-dependent argument from the holder, so it
     * blocks until the holder is initialized. deviceSupportsMultiKeyDecryption waits only when the
     * DRM key scheme flag is on, but the other holder calls wait regardless.
     */
    public static ClientResourcesAndParams newInstance(
        @Nonnull final VideoMaterialType videoMaterialType,
        @Nonnull final XRayPlaybackMode xRayPlaybackMode) {
        return new ClientResourcesAndParams(
            MediaSystem.getInstance(),
            videoMaterialType,
            xRayPlaybackMode,
            ClientResourcesExternalParamHolder.getXRayDeviceClass(),
            ClientResourcesExternalParamHolder.getXrayTokenProvider(),
            ClientResourcesExternalParamHolder.deviceSupportsHd(),
            ClientResourcesExternalParamHolder.deviceSupportsUhd(),
            ClientResourcesExternalParamHolder.getCodecOverrides(),
            ClientResourcesExternalParamHolder.getSupportedHdrFormats(),
            ClientResourcesExternalParamHolder.isVideoFrameRateOverrideSupported(),
            ClientResourcesExternalParamHolder.deviceSupportsMultiKeyDecryption(videoMaterialType));
    }

    /**
     * Uses the shared PlaybackResourceConfig singleton; the constructor below takes the config
     * explicitly and does all the work.
     */
    ClientResourcesAndParams(
        @Nonnull final MediaSystem mediaSystemSharedDependencies,
        @Nonnull final VideoMaterialType videoMaterialType,
        @Nonnull final XRayPlaybackMode xRayPlaybackMode,
        @Nonnull final XRayDeviceClass xRayDeviceClass,
        @Nonnull final XrayTokenProvider xrayTokenProvider,
        final boolean deviceSupportsHd,
        final boolean deviceSupportsUhd,
        @Nonnull final String codecOverrides,
        @Nonnull final String hdrModes,
        final boolean isVideoFrameRateOverrideSupported,
        final boolean deviceSupportsMultiKeyDecryption) {
        this(mediaSystemSharedDependencies,
                videoMaterialType,
                xRayPlaybackMode,
                xRayDeviceClass,
                xrayTokenProvider,
                deviceSupportsHd,
                deviceSupportsUhd,
                codecOverrides,
                hdrModes,
                PlaybackResourceConfig.getInstance(),
                isVideoFrameRateOverrideSupported,
                deviceSupportsMultiKeyDecryption);
    }

    ClientResourcesAndParams(
        @Nonnull final MediaSystem mediaSystemSharedDependencies,
        @Nonnull final VideoMaterialType videoMaterialType,
        @Nonnull final XRayPlaybackMode xRayPlaybackMode,
        @Nonnull final XRayDeviceClass xRayDeviceClass,
        @Nonnull final XrayTokenProvider xrayTokenProvider,
        final boolean deviceSupportsHd,
        final boolean deviceSupportsUhd,
        @Nonnull final String codecOverrides,
        @Nonnull final String hdrModes,
        @Nonnull final PlaybackResourceConfig playbackResourceConfig,
        final boolean isVideoFrameRateOverrideSupported,
        final boolean deviceSupportsMultiKeyDecryption) {
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        Preconditions.checkNotNull(xRayPlaybackMode, "xrayPlaybackMode");
        Preconditions.checkNotNull(xRayDeviceClass, "xRayDeviceClass");
        Preconditions.checkNotNull(playbackResourceConfig, "playbackResourceConfig");
        mMediaSystem = Preconditions.checkNotNull(
                mediaSystemSharedDependencies,
                "mediaSystemSharedDependencies");
        mShouldAppendManufacturerInfo = playbackResourceConfig.shouldAppendManufacturerInfo();
        mShouldAppendModelInfo = playbackResourceConfig.shouldAppendModelInfo();
        mShouldAppendChipsetInfo = playbackResourceConfig.shouldAppendChipsetInfo();
        mShouldAppendOSVersionInfo = playbackResourceConfig.shouldAppendOSVersionInfo();
        mShouldSendSupportedDRMKeyScheme = playbackResourceConfig.shouldSendSupportedDRMKeyScheme();
        mShouldAppendPlayerVersionParams = playbackResourceConfig.shouldAppendPlayerVersionParams();
        mIsVideoFrameRateOverrideSupported = isVideoFrameRateOverrideSupported;
        final Set<Resource> resources;
        // Live material with linear restriction enabled picks the prebuilt set that carries the
        // restriction resource. Everything else comes from the map, and a type missing from the
        // map throws here.
        if (VideoMaterialType.LiveStreaming.equals(videoMaterialType) && playbackResourceConfig.isLiveLinearRestrictionEnabled()) {
            resources = LIVE_RESOURCES_WITH_LINEAR_RESTRICTION;
        } else {
            resources = Preconditions.checkNotNull(
                URL_RESOURCE_MAPPING.get(videoMaterialType), "Unsupported VideoMaterialType");
        }
        // The live set is copied into a fresh builder so the optional Sye and playback settings
        // resources can be added without touching the shared static sets. For example, live
        // without restriction and with both flags on gives 4 + 2 = 6 resources.
        if (VideoMaterialType.LiveStreaming.equals(videoMaterialType)) {
            final ImmutableSet.Builder<Resource> builder = ImmutableSet.builder();
            builder.addAll(resources);

            if (SyeConfig.getInstance().isPlayerEnabled()) {
                builder.add(Resource.SyeUrlsV2);
            }

            if (playbackResourceConfig.shouldRequestPlaybackSettingsInVDSM()) {
                builder.add(Resource.PlaybackSettings);
            }

            mResourceSet = builder.build();
        } else {
            mResourceSet = resources;
        }
        // Must run after the fields above are assigned, because it reads the append flags, the
        // frame rate flag and mMediaSystem.
        mQueryStringMap = buildQueryStringParams(videoMaterialType,
                xRayPlaybackMode,
                xRayDeviceClass,
                xrayTokenProvider,
                deviceSupportsHd,
                deviceSupportsUhd,
                codecOverrides,
                hdrModes,
                playbackResourceConfig,
                deviceSupportsMultiKeyDecryption);

        // The pin proof is read once, at construction time. Profile lock off or an empty proof
        // yields an empty map, so hasPostBodyParams is false.
        mPostBodyStringMap = buildPostBodyStringParams(PinProofConfig.INSTANCE.getPinProof());
        mHasPostBodyParams = !mPostBodyStringMap.isEmpty();
    }

    @Override
    public boolean hasQueryStringParams() {
        // Always true, because the query map always holds at least consumeRights,
        // titleDecorationScheme, subtitleFormat and the codec, HDR and protocol override keys.
        return true;
    }

    @Override
    public boolean hasPostBodyParams() {
        return mHasPostBodyParams;
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public Map<String, String> getPostBodyParams() {
        return mPostBodyStringMap;
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public Map<String, String> getQueryStringParams() {
        return mQueryStringMap;
    }

    @Nonnull
    @Override
    public Set<Resource> getDesiredResourcesSet() {
        return mResourceSet;
    }

    /**
     * Builds the query map through a fixed sequence of independent checks. Each key is put at most
     * once on every path, which matters because ImmutableMap.Builder.build throws on duplicate
     * keys. Every value must be non-null because the builder rejects nulls, which is why
     * playerVersion is null-checked and advertisingID goes through nullToEmpty.
     */
    private Map<String, String> buildQueryStringParams(
        @Nonnull final VideoMaterialType videoMaterialType,
        @Nonnull final XRayPlaybackMode xrayPlaybackMode,
        @Nonnull final XRayDeviceClass xRayDeviceClass,
        @Nonnull final XrayTokenProvider xrayTokenProvider,
        final boolean deviceSupportsHd,
        final boolean deviceSupportsUhd,
        @Nonnull final String codecOverrides,
        @Nonnull final String hdrModes,
        final PlaybackResourceConfig playbackResourceConfig,
        final boolean deviceSupportsMultiKeyDecryption) {

        final ImmutableMap.Builder<String, String> params = ImmutableMap.<String, String>builder()
                .put("consumeRights", "False")
                .put("titleDecorationScheme", "primary-content-gti")
                .put("subtitleFormat", "TTMLv2");

        if (IS_PROFILE_LOCK_ENABLED) {
            params.put("excludeViewingRestrictions", String.valueOf(true));
        }

        // External material carries no xray token, mode or device class. Every other type asks the
        // token provider for a token keyed by the player content type and the playback mode.
        if (videoMaterialType != VideoMaterialType.External) {
            final String xrayToken = xrayTokenProvider.getToken(
                    VideoMaterialTypeUtils.toPlayersContentType(videoMaterialType), xrayPlaybackMode);
            params.put("xrayToken", xrayToken);
            params.put("xrayPlaybackMode", xrayPlaybackMode.getValue());
            params.put("xrayDeviceClass", xRayDeviceClass.getValue());
        }

        if (videoMaterialType == VideoMaterialType.LiveStreaming) {
            final Optional<String> liveScheduleConfigToken = playbackResourceConfig.getLiveScheduleConfigToken();
            // Because of the isPresent test below, a missing token drops every live schedule,
            // manifest and linear restriction key rather than putting an absent value.
            Preconditions2.checkStateWeakly(liveScheduleConfigToken.isPresent(),
                    "Attempting to stream live with no configured liveScheduleConfigToken." +
                            " We will fail to acquire the channel schedule");
            if (liveScheduleConfigToken.isPresent()) {
                params.put("liveScheduleConfigToken", liveScheduleConfigToken.get());
                params.put("liveManifestType", playbackResourceConfig.getLiveManifestCapabilities());
                if (playbackResourceConfig.shouldUseDynamicAdInsertedLiveManifestCapabilities()) {
                    params.put("daiLiveManifestType",
                        playbackResourceConfig.getDynamicAdInsertedLiveManifestCapabilities());
                }
                // Without profile lock, the start and end offsets are sent as given. With it they
                // become an offset plus a length of end minus start, so start 10 and end 70 send
                // offset "10" and length "60".
                if (!IS_PROFILE_LOCK_ENABLED) {
                    params.put("linearRestrictionStart", String.valueOf(playbackResourceConfig.getLinearRestrictionStartOffsetMinutes()));
                    params.put("linearRestrictionEnd", String.valueOf(playbackResourceConfig.getLinearRestrictionEndOffsetMinutes()));
                } else {
                    params.put("linearRestrictionsTimeWindowOffset", String.valueOf(playbackResourceConfig.getLinearRestrictionStartOffsetMinutes()));
                    params.put("linearRestrictionsTimeWindowLength", String.valueOf(
                            playbackResourceConfig.getLinearRestrictionEndOffsetMinutes() - playbackResourceConfig.getLinearRestrictionStartOffsetMinutes()));
                }
            }
        }

        // Codec and HDR values arrive already comma-joined from the holder and are always sent,
        // even when the joined text is empty.
        PlayerDLog.devf("VIDEO_CODEC_OVERRIDE: supported codec overrides %s", codecOverrides);
        params.put("deviceVideoCodecOverride", codecOverrides);

        PlayerDLog.devf("HdrMode: supported hdr modes %s", hdrModes);
        params.put("deviceHdrFormatsOverride", hdrModes);

        // UHD takes precedence over HD; with neither supported, no quality override key is sent.
        if (deviceSupportsUhd) {
            PlayerDLog.devf("Adding UHD VIDEO_QUALITY_OVERRIDE");
            params.put("deviceVideoQualityOverride", PlaybackResourceServiceConstants.VideoQuality.UHD.toString());
        } else if (deviceSupportsHd) {
            PlayerDLog.devf("Adding HD VIDEO_QUALITY_OVERRIDE");
            params.put("deviceVideoQualityOverride", PlaybackResourceServiceConstants.VideoQuality.HD.toString());
        }

        if (mIsVideoFrameRateOverrideSupported) {
            PlayerDLog.devf("Adding HFR VIDEO_FRAME_RATE_OVERRIDE");
            params.put("deviceFrameRateOverride", PlaybackResourceServiceConstants.VideoFrameRate.High.toString());
        }

        PlayerDLog.devf("ClientResourcesAndParams: Adding https DEVICE_PROTOCOL_OVERRIDE");
        params.put("deviceProtocolOverride", "Https");

        // Each device detail comes from android.os.Build and is sent only when its config flag is
        // on. Note that operatingSystemVersion carries the build fingerprint.
        if (mShouldAppendManufacturerInfo) {
            params.put("manufacturer", Build.MANUFACTURER);
        }
        if (mShouldAppendModelInfo) {
            params.put("deviceModel", Build.MODEL);
        }
        if (mShouldAppendChipsetInfo) {
            params.put("deviceChipset", Build.BOARD);
        }
        if (mShouldAppendOSVersionInfo) {
            params.put("operatingSystemVersion", Build.FINGERPRINT);
        }

        // Ad-tracking fields are sent only for live Sye playback, and fetching them blocks until
        // adsInitialize has run. When the user has opted out, only the opt-out flag is sent and
        // the advertising ID is left out.
        if (VideoMaterialType.LiveStreaming.equals(videoMaterialType) && SyeConfig.getInstance().isPlayerEnabled()) {
            final AdvertisingIdCollector.AdvertisingInfo adsInfo = ClientResourcesExternalParamHolder.getAdvertisingInfo();
            final boolean isOptOut = adsInfo.isOptOut();
            params.put("optOutAdTracking", Boolean.toString(isOptOut));
            if (!isOptOut) {
                params.put("advertisingID", Strings.nullToEmpty(adsInfo.getAdId()));
            }
        }

        // Needs both the config flag and device support; the support value was computed at
        // construction for this material type.
        if (mShouldSendSupportedDRMKeyScheme && deviceSupportsMultiKeyDecryption) {
            params.put("supportedDRMKeyScheme", "DUAL_KEY");
        }

        // Under this flag, playerType is always sent, while playerVersion is skipped when the SDK
        // version is null.
        if (mShouldAppendPlayerVersionParams) {
            if (mMediaSystem.getPlayerSdkVersion() != null) {
                params.put("playerVersion",
                        mMediaSystem.getPlayerSdkVersion());
            }
            params.put("playerType",
                    mMediaSystem.getPlayerName());
        }

        return params.build();
    }

    @Nonnull
    private Map<String, String> buildPostBodyStringParams(@Nonnull final String pinProof) {
        Preconditions.checkNotNull(pinProof, "pinProof");
        if (IS_PROFILE_LOCK_ENABLED && !pinProof.isEmpty()) {
            return ImmutableMap.<String, String>builder()
                .put("pinProof", pinProof)
                .build();
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Process-wide store of device capabilities and providers, filled by initialize and
     * adsInitialize. Each latch starts at one and is counted down by its own initializer, so
     * getters waiting in await resume once that happens and later calls return at once. Fields
     * written before countDown are visible to threads returning from await. Calling initialize
     * again overwrites the fields, and the latch stays open.
     */
    public static class ClientResourcesExternalParamHolder {
        private static final String AVC_OVERRIDE = "H264";
        /**
         * Comma joiner that writes null elements as empty text, so the elements A, null, B become
         * "A,,B".
         */
        private static final Joiner mJoiner = Joiner.on(",").useForNull("");
        private static final CountDownLatch mInitializationLatch = new CountDownLatch(1);
        private static final CountDownLatch mAdsInitializationLatch = new CountDownLatch(1);

        private static boolean mIsVideoFrameRateOverrideEnabled;
        private static XrayTokenProvider mXrayTokenProvider;
        private static XRayDeviceClass mXRayDeviceClass;
        private static PlaybackSupportEvaluator mPlaybackSupportEvaluator;
        private static AdvertisingIdCollector mAdsIdCollector;
        private static long mAdsIdCollectorTimeoutMillis;

        /**
         * All null checks run before countDown, so a call that throws never opens the latch and
         * waiting threads stay blocked.
         */
        public static void initialize(
            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
            @Nonnull final XRayDeviceClass xRayDeviceClass,
            @Nonnull final XrayTokenProvider xrayToken,
            final boolean enabledVideoFrameRateOverride) {
            mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
            mXRayDeviceClass = Preconditions.checkNotNull(xRayDeviceClass, "deviceClass");
            mXrayTokenProvider = Preconditions.checkNotNull(xrayToken, "xrayToken");
            mIsVideoFrameRateOverrideEnabled = enabledVideoFrameRateOverride;
            mInitializationLatch.countDown();
        }

        /**
         * Stores the collector and the timeout later passed to its get, then releases threads
         * waiting in getAdvertisingInfo.
         */
        public static void adsInitialize(
            @Nonnull final AdvertisingIdCollector adsIdCollector,
            final long timeout) {
            mAdsIdCollector = adsIdCollector;
            mAdsIdCollectorTimeoutMillis = timeout;
            mAdsInitializationLatch.countDown();
        }

        /**
         * Non-blocking check of the main latch only; it ignores the ads latch.
         */
        public static boolean isInitialized() {
            return mInitializationLatch.getCount() == 0;
        }

        /**
         * The null check covers waitOnInitialization returning after an interrupt before
         * initialize has run; in that case HD is reported as unsupported.
         */
        private static boolean deviceSupportsHd() {
            waitOnInitialization();
            return mPlaybackSupportEvaluator != null
                && mPlaybackSupportEvaluator.isHdSupported(null);
        }

        private static boolean deviceSupportsUhd() {
            waitOnInitialization();
            return mPlaybackSupportEvaluator != null
                && mPlaybackSupportEvaluator.isUhdSupported(null);
        }

        /**
         * When the DRM key scheme flag is off, this skips both the wait and the evaluator.
         * Otherwise the material type is converted to a ContentType through its value string.
         */
        private static boolean deviceSupportsMultiKeyDecryption(@Nonnull final VideoMaterialType videoMaterialType) {
            final boolean shouldSendSupportedDrmKeyScheme =
                PlaybackResourceConfig.getInstance().shouldSendSupportedDRMKeyScheme();
            if (shouldSendSupportedDrmKeyScheme) {
                waitOnInitialization();
                return mPlaybackSupportEvaluator != null
                    && mPlaybackSupportEvaluator.isMultiKeyDecryptionSupported(null, ContentType.valueOf(videoMaterialType.getValue()));
            }
            return false;
        }

        @Nonnull
        public static XRayDeviceClass getXRayDeviceClass() {
            waitOnInitialization();
            return mXRayDeviceClass;
        }

        @Nonnull
        private static XrayTokenProvider getXrayTokenProvider() {
            waitOnInitialization();
            return mXrayTokenProvider;
        }

        /**
         * True only when the frame rate override was enabled at initialize and the device supports
         * at least one of UHD, HDR or HD.
         */
        private static boolean isVideoFrameRateOverrideSupported() {
            waitOnInitialization();
            return mIsVideoFrameRateOverrideEnabled
                && mPlaybackSupportEvaluator != null
                && (mPlaybackSupportEvaluator.isUhdSupported(null)
                       || mPlaybackSupportEvaluator.isHdrSupported(null)
                       || mPlaybackSupportEvaluator.isHdSupported(null));
        }

        @Nonnull
        private static String getCodecOverrides() {
            waitOnInitialization();
            if (mPlaybackSupportEvaluator == null) {
                return AVC_OVERRIDE;
            }
            final Iterable<?> videoCodecFormats =  mPlaybackSupportEvaluator.getDeviceVideoCodecOverride(null);
            return mJoiner.join(videoCodecFormats);
        }

        @Nonnull
        private static String getSupportedHdrFormats() {
            waitOnInitialization();
            final ImmutableList<PlaybackResourceServiceConstants.HdrFormat> hdrFormats = mPlaybackSupportEvaluator.isHdrSupported(null)
                ? mPlaybackSupportEvaluator.getSupportedHdrFormats(null)
                : ImmutableList.of(PlaybackResourceServiceConstants.HdrFormat.None);
            return mJoiner.join(hdrFormats);
        }

        /**
         * Blocks until initialize has counted the latch down. An interrupt is logged and
         * swallowed, so callers continue with whatever the fields hold, which may be null.
         */
        private static void waitOnInitialization() {
            try {
                mInitializationLatch.await();
            } catch (final InterruptedException e) {
                PlayerDLog.warnf("ClientResourcesExternalParamHolder, interrupted waiting for initialization latch %s", e);
            }
        }

        @Nonnull
        private static AdvertisingIdCollector.AdvertisingInfo getAdvertisingInfo() {
            try {
                mAdsInitializationLatch.await();
            } catch (final InterruptedException e) {
                PlayerDLog.warnf("ClientResourcesExternalParamHolder, interrupted waiting for ads initialization latch %s", e);
            }
            return mAdsIdCollector.get(mAdsIdCollectorTimeoutMillis, false);
        }
    }
}
