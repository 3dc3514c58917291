/*
 * Builds the request parameters for a playback resource URL call from device capabilities,
 * configuration singletons and per-title inputs. The constructors capture the title, consumption
 * and content type, renderer scheme, consent data and client parameters, copy several config
 * flags, and build the post body map once from the playback token. getQueryStringParams then
 * assembles a fresh map on every call. It asks the PlaybackSupportEvaluator about video quality,
 * HDR, codecs, DRM and bitrate adaptations, merges in advertising ID parameters, and calls
 * addRequestOverrides when DASH overrides are enabled. The private helpers decide SSAI, HDR and
 * in-band subtitle eligibility from the consumption type and the stored flags.
 */
package com.amazon.avod.media.service;

import android.os.Build;

import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.config.IvaCreativeFormatConfig;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackresource.PlaybackResourceConfig;
import com.amazon.avod.prs.AdditionalParams;
import com.amazon.avod.qahooks.PlaybackRequestParamsLogger;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements AdditionalParams so callers can ask separately for query string and post body
 * parameters; every field is final, so an instance describes one fixed request configuration.
 */
public class PlaybackUrlsInformation implements AdditionalParams {

    // Joins list values with "," and no spaces, writing nulls as empty strings
    private final Joiner mJoiner = Joiner.on(",").useForNull("");
    private final MediaSystem mMediaSystem;
    private final MediaSystemSharedDependencies mMediaSystemSharedDependencies;
    private final AVODServiceConfig mAVODServiceConfig;
    private final PlaybackResourceConfig mPlaybackResourceConfig;
    /**
     * These five flags are copied from PlaybackResourceConfig in the constructor, so the device
     * info keys sent by this instance don't follow later changes to that config.
     */
    private final boolean mShouldAppendPlayerVersionParams;
    private final boolean mShouldAppendManufacturerInfo;
    private final boolean mShouldAppendModelInfo;
    private final boolean mShouldAppendChipsetInfo;
    private final boolean mShouldAppendOSVersionInfo;
    private final QoSConfig mQoSConfig;
    private final String mTitleId;
    private final Optional<String> mAudioTrackId;
    private final ConsumptionType mConsumptionType;
    private final ContentType mContentType;
    private final Optional<String> mUserWatchSessionId;
    private final Optional<String> mVersion;
    private final AdvertisingIdCollector mAdvertisingIdCollector;
    private final PlaybackEventReporter mPlaybackEventReporter;
    private final boolean mForceDash;
    private final PlaybackSupportEvaluator mPlaybackSupportEvaluator;
    /**
     * Nullable; passed as is to every evaluator query and to the renderer scheme lookup, so all
     * capability checks in a call use the same scheme.
     */
    private final RendererSchemeType mRendererSchemeType;
    /**
     * Nullable; null and the empty string are both treated as no token by hasPostBodyParams and
     * buildPostBodyParams.
     */
    @Nullable
    private final String mPlaybackToken;
    @Nonnull
    private final EPrivacyConsentData mEPrivacyConsent;
    @Nonnull
    private final ClientPlaybackParameters mClientPlaybackParameters;
    /**
     * Only read by isHdrSupportedAndAllowed, where it lets download license refreshes skip the HDR
     * opt-outs.
     */
    private final boolean mIsLicenseRefresh;
    /**
     * Gates the call to addRequestOverrides from getQueryStringParams; the public constructor
     * always sets it to true.
     */
    private final boolean mShouldAddDashOverrides;
    @Nonnull
    private final Map<String, String> mPostBodyParamsMap;
    /**
     * Not null-checked; stored and sent as given whenever the SSAI block in getQueryStringParams
     * runs.
     */
    private final String mDeviceAdInsertionTypeOverride;
    private final String mVASTManifestTimelineType;
    /**
     * Read only by shouldRequestSSAIResources, for Download consumption.
     */
    private final boolean mShouldRequestAuxiliaryCardsForDownloads;
    private final boolean mShowAds;
    private final boolean mDisableHDR;
    /**
     * Replaces the codec list with H264 and also turns HDR off, except for download license
     * refreshes.
     */
    private final boolean mForceAVC;
    private final AuxiliaryCardsConfig mAuxiliaryCardsConfig;
    private final PlaybackConfig mPlaybackConfig;

    /**
     * Takes every dependency explicitly; the other constructors fill in the singletons and config
     * values. Non-null arguments are checked with Preconditions and throw NullPointerException
     * carrying the parameter name; the collector, reporter, renderer scheme, token and ad
     * insertion override may be null.
     */
    PlaybackUrlsInformation(@Nonnull final MediaSystem mediaSystem,
                            @Nonnull final MediaSystemSharedDependencies mediaSystemSharedDependencies,
                            @Nonnull final AVODServiceConfig avodServiceConfig,
                            @Nonnull final PlaybackResourceConfig playbackResourceConfig,
                            @Nonnull final QoSConfig qoSConfig,
                            @Nonnull final String titleId,
                            @Nonnull final Optional<String> audioTrackId,
                            @Nonnull final ConsumptionType consumptionType,
                            @Nonnull final ContentType contentType,
                            @Nonnull final Optional<String> userWatchSessionId,
                            @Nonnull final Optional<String> version,
                            @Nullable final AdvertisingIdCollector advertisingIdCollector,
                            @Nullable final PlaybackEventReporter playbackEventReporter,
                            final boolean forceDash,
                            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                            @Nullable final RendererSchemeType rendererSchemeType,
                            @Nullable final String playbackToken,
                            @Nonnull final EPrivacyConsentData ePrivacyConsent,
                            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                            final boolean isLicenseRefresh,
                            final boolean shouldAddDashOverrides,
                            final String deviceAdInsertionTypeOverride,
                            @Nonnull final String vastManifestTimelineType,
                            final boolean shouldRequestAuxiliaryCardsForDownloads,
                            final boolean showAds,
                            final boolean disableHDR,
                            final boolean forceAVC,
                            @Nonnull final AuxiliaryCardsConfig auxiliaryCardsConfig,
                            @Nonnull final PlaybackConfig playbackConfig) {
        mMediaSystem = Preconditions.checkNotNull(mediaSystem, "mediaSystem");
        mMediaSystemSharedDependencies = Preconditions.checkNotNull(mediaSystemSharedDependencies, "mediaSystemSharedDependencies");
        mAVODServiceConfig = Preconditions.checkNotNull(avodServiceConfig, "avodServiceConfig");
        mPlaybackResourceConfig = Preconditions.checkNotNull(playbackResourceConfig, "playbackResourceConfig");
        // The config is dereferenced only after the check above, so a null config fails with the
        // named NullPointerException rather than here.
        mShouldAppendPlayerVersionParams = playbackResourceConfig.shouldAppendPlayerVersionParams();
        mShouldAppendManufacturerInfo = playbackResourceConfig.shouldAppendManufacturerInfo();
        mShouldAppendModelInfo = playbackResourceConfig.shouldAppendModelInfo();
        mShouldAppendChipsetInfo = playbackResourceConfig.shouldAppendChipsetInfo();
        mShouldAppendOSVersionInfo = playbackResourceConfig.shouldAppendOSVersionInfo();
        mQoSConfig = Preconditions.checkNotNull(qoSConfig, "qoSConfig");
        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mAudioTrackId = Preconditions.checkNotNull(audioTrackId, "audioTrackId");
        mConsumptionType = Preconditions.checkNotNull(consumptionType, "consumptionType");
        mContentType = Preconditions.checkNotNull(contentType, "contentType");
        mUserWatchSessionId = Preconditions.checkNotNull(userWatchSessionId, "userWatchSessionId");
        mVersion = Preconditions.checkNotNull(version, "version");
        mAdvertisingIdCollector = advertisingIdCollector;
        mPlaybackEventReporter = playbackEventReporter;
        mForceDash = forceDash;
        mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
        mRendererSchemeType = rendererSchemeType;
        mPlaybackToken = playbackToken;
        mEPrivacyConsent = Preconditions.checkNotNull(ePrivacyConsent, "ePrivacyConsent");
        mClientPlaybackParameters = Preconditions.checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");
        mIsLicenseRefresh = isLicenseRefresh;
        mShouldAddDashOverrides = shouldAddDashOverrides;
        // Must stay after mPlaybackToken is assigned: buildPostBodyParams reads that field, and an
        // earlier call would see the default null and always produce an empty map.
        mPostBodyParamsMap = buildPostBodyParams();
        mDeviceAdInsertionTypeOverride = deviceAdInsertionTypeOverride;
        mVASTManifestTimelineType = Preconditions.checkNotNull(vastManifestTimelineType, "vastManifestTimelineType");
        mShouldRequestAuxiliaryCardsForDownloads = shouldRequestAuxiliaryCardsForDownloads;
        mShowAds = showAds;
        mDisableHDR = disableHDR;
        mForceAVC = forceAVC;
        mAuxiliaryCardsConfig = Preconditions.checkNotNull(auxiliaryCardsConfig, "auxiliaryCardsConfig");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
    }

    /**
     * Public entry point: the media system, service, resource, QoS, ads, auxiliary card and
     * playback configs are taken from their singletons at construction time.
     */
    public PlaybackUrlsInformation(@Nonnull final String titleId,
                                   @Nonnull final Optional<String> audioTrackId,
                                   @Nonnull final ConsumptionType consumptionType,
                                   @Nonnull final ContentType contentType,
                                   @Nonnull final Optional<String> userWatchSessionId,
                                   @Nonnull final Optional<String> version,
                                   @Nullable final AdvertisingIdCollector advertisingIdCollector,
                                   @Nullable final PlaybackEventReporter playbackEventReporter,
                                   final boolean forceDash,
                                   @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                                   @Nullable final RendererSchemeType rendererScheme,
                                   @Nullable final String playbackToken,
                                   final boolean showAds,
                                   final boolean disableHDR,
                                   final boolean forceAVC,
                                   @Nonnull final EPrivacyConsentData ePrivacyConsent,
                                   @Nonnull final ClientPlaybackParameters clientPlaybackParameters) {
        // Passes false for license refresh and true for DASH overrides, so instances built here
        // always run addRequestOverrides from getQueryStringParams; forceDash and showAds come
        // from the caller.
        this(  //CHECKSTYLE:IGNORE ParameterNumber FOR 1 LINE
                MediaSystem.getInstance(),
                MediaSystemSharedDependencies.getInstance(),
                AVODServiceConfig.getInstance(),
                PlaybackResourceConfig.getInstance(),
                QoSConfig.INSTANCE,
                titleId,
                audioTrackId,
                consumptionType,
                contentType,
                userWatchSessionId,
                version,
                advertisingIdCollector,
                playbackEventReporter, forceDash,
                playbackSupportEvaluator,
                rendererScheme,
                playbackToken,
                ePrivacyConsent,
                clientPlaybackParameters,
                false,
                true,
                AdsConfig.getInstance().getDeviceAdInsertionTypeOverride(),
                AdsConfig.getInstance().getVASTManifestTimelineType(),
                AuxiliaryCardsConfig.getInstance().isAuxiliaryCardStitchingEnabledForDownloads(),
                showAds,
                disableHDR,
                forceAVC,
                AuxiliaryCardsConfig.getInstance(),
                PlaybackConfig.INSTANCE);
    }

    /**
     * Never forces DASH and always shows ads; license refresh and DASH overrides are chosen by the caller.
     */
    PlaybackUrlsInformation(@Nonnull final String titleId,
                            @Nonnull final Optional<String> audioTrackId,
                            @Nonnull final ConsumptionType consumptionType,
                            @Nonnull final ContentType contentType,
                            @Nonnull final Optional<String> userWatchSessionId,
                            @Nonnull final Optional<String> version,
                            @Nullable final AdvertisingIdCollector advertisingIdCollector,
                            @Nullable final PlaybackEventReporter playbackEventReporter,
                            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                            @Nullable final RendererSchemeType rendererSchemeType,
                            @Nullable final String playbackToken,
                            @Nonnull final EPrivacyConsentData ePrivacyConsent,
                            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                            final boolean isLicenseRefresh,
                            final boolean shouldAddDashOverrides,
                            final boolean disableHDR,
                            final boolean forceAVC) {
        // As in the public constructor, the ad insertion override, VAST timeline type and download
        // stitching flag are read once from AdsConfig and AuxiliaryCardsConfig at this point.
        this(  //CHECKSTYLE:IGNORE ParameterNumber FOR 1 LINE
                MediaSystem.getInstance(),
                MediaSystemSharedDependencies.getInstance(),
                AVODServiceConfig.getInstance(),
                PlaybackResourceConfig.getInstance(),
                QoSConfig.INSTANCE,
                titleId,
                audioTrackId,
                consumptionType,
                contentType,
                userWatchSessionId,
                version,
                advertisingIdCollector,
                playbackEventReporter,
                false,
                playbackSupportEvaluator,
                rendererSchemeType,
                playbackToken, ePrivacyConsent,
                clientPlaybackParameters,
                isLicenseRefresh,
                shouldAddDashOverrides,
                AdsConfig.getInstance().getDeviceAdInsertionTypeOverride(),
                AdsConfig.getInstance().getVASTManifestTimelineType(),
                AuxiliaryCardsConfig.getInstance().isAuxiliaryCardStitchingEnabledForDownloads(),
                true,
                disableHDR,
                forceAVC,
                AuxiliaryCardsConfig.getInstance(),
                PlaybackConfig.INSTANCE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasPostBodyParams() {
        // Uses the same null-or-empty test as buildPostBodyParams, so this is true exactly when
        // getPostBodyParams returns a non-empty map.
        return !Strings.isNullOrEmpty(mPlaybackToken);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Map<String, String> getPostBodyParams() {
        // Returns the map built at construction; it is immutable, so callers can't add entries to
        // it.
        return mPostBodyParamsMap;
    }

    @Override
    @Nonnull
    public Map<String, String> getQueryStringParams() {
        // A new HashMap per call, so each call re-evaluates device support and config and each
        // caller gets its own mutable map.
        final Map<String, String> queryStringParams = new HashMap<>();

        if (mAVODServiceConfig.shouldPassAppIdentificationParameterInPlaybackUrlCalls()) {
            // The device's app package name is sent only when the service config asks for app
            // identification.
            queryStringParams.put("deviceApplicationName", mMediaSystemSharedDependencies.getDeviceIdentity().getAppPackageName());
        }
        if (mShouldAppendPlayerVersionParams) {
            // playerVersion is skipped when the SDK version is null, while playerType is added
            // whenever the flag is on.
            if (mMediaSystem.getPlayerSdkVersion() != null) {
                queryStringParams.put("playerVersion", mMediaSystem.getPlayerSdkVersion());
            }
            queryStringParams.put("playerType", mMediaSystem.getPlayerName());
        }

        // Ad parameters need both SSAI eligibility for the consumption type and showAds; with
        // either one false, none of the keys in this block are sent.
        if (shouldRequestSSAIResources(mConsumptionType) && mShowAds) {
            queryStringParams.put("deviceAdInsertionTypeOverride", mDeviceAdInsertionTypeOverride);
            queryStringParams.put("vastTimelineType", mVASTManifestTimelineType);
            // Everything inside is multi-period only; the auxiliary card, embedded subtitle and
            // embedded trick play keys are each gated separately, but ssaiStitchType and
            // SsaiSegmentInfoSupport are always added on this path.
            if (mAuxiliaryCardsConfig.shouldRequestMultiPeriod()) {
                if (mAuxiliaryCardsConfig.shouldRequestAuxiliaryCards()) {
                    queryStringParams.put("vodStreamSupportOverride", "Auxiliary");
                }
                if (shouldRequestInBandSubtitles(mConsumptionType)) {
                    queryStringParams.put("supportsEmbeddedTimedTextForVod", Boolean.toString(true));
                }
                if (mAuxiliaryCardsConfig.shouldRequestInBandTrickPlay()) {
                    queryStringParams.put("supportsEmbeddedTrickplayForVod", Boolean.toString(true));
                }

                queryStringParams.put("ssaiStitchType", "MultiPeriod");
                queryStringParams.put("SsaiSegmentInfoSupport", "List");
                // The params logger is called at this point in the build, only in debug
                // configuration and only on the multi-period path.
                if (Framework.isDebugConfigurationEnabled()) {
                    PlaybackRequestParamsLogger.INSTANCE.onPlaybackParam(queryStringParams);
                }
            }
        }

        // If no other resolution can be specified, request the lowest resolution SD
        queryStringParams.put("deviceVideoQualityOverride", PlaybackResourceServiceConstants.VideoQuality.SD.toString());

        // The three puts share one key, so the last supported level wins: a device that supports
        // HD but not UHD ends with HD, and one that supports neither keeps SD.
        if (mPlaybackSupportEvaluator.isHdSupported(mRendererSchemeType)) {
            queryStringParams.put("deviceVideoQualityOverride", PlaybackResourceServiceConstants.VideoQuality.HD.toString());
        }

        if (mPlaybackSupportEvaluator.isUhdSupported(mRendererSchemeType)) {
            queryStringParams.put("deviceVideoQualityOverride", PlaybackResourceServiceConstants.VideoQuality.UHD.toString());
        }

        // High frame rate needs the config switch and at least one of UHD, allowed HDR or HD; an
        // SD-only device without allowed HDR never gets deviceFrameRateOverride.
        final boolean isHighFrameRateSupportAllowed =
                mAVODServiceConfig.isVideoFrameRateOverrideEnabled(mPlaybackSupportEvaluator, mRendererSchemeType) &&
                        (mPlaybackSupportEvaluator.isUhdSupported(mRendererSchemeType)
                                || isHdrSupportedAndAllowed()
                                || mPlaybackSupportEvaluator.isHdSupported(mRendererSchemeType));

        if (isHighFrameRateSupportAllowed) {
            queryStringParams.put("deviceFrameRateOverride", PlaybackResourceServiceConstants.VideoFrameRate.High.toString());
        }

        // Built fresh on each call with the possibly null collector and the collector staleness
        // and timeout settings from service config; the high frame rate decision is passed through
        // to it.
        final AdvertisingIdInformation advertisingIdInformation = new AdvertisingIdInformation(mAdvertisingIdCollector,
                mAVODServiceConfig.isAdvertisingIdCollectorUseStaleData(),
                mAVODServiceConfig.getAdvertisingIdCollectorTimeoutInMillis(),
                false,
                isHighFrameRateSupportAllowed,
                null);
        // putAll overwrites any key already in the map, so advertising parameters take precedence
        // over same-named keys added above.
        queryStringParams.putAll(advertisingIdInformation.getQueryStringParams());

        final ImmutableList<PlaybackResourceServiceConstants.HdrFormat> hdrFormatsSupported;
        // When HDR is not allowed the list holds only None, so deviceHdrFormatsOverride is always
        // sent; otherwise the evaluator's formats are joined, so two formats become their names
        // separated by a single comma.
        if (isHdrSupportedAndAllowed()) {
            hdrFormatsSupported = mPlaybackSupportEvaluator.getSupportedHdrFormats(mRendererSchemeType);
        } else {
            hdrFormatsSupported = ImmutableList.of(PlaybackResourceServiceConstants.HdrFormat.None);
        }

        PlayerDLog.devf("HdrMode: supported hdr modes %s", mJoiner.join(hdrFormatsSupported));
        queryStringParams.put("deviceHdrFormatsOverride", mJoiner.join(hdrFormatsSupported));
        // forceAVC replaces the evaluator's codec list with H264 alone; otherwise the list is
        // joined with commas and null entries become empty strings.
        queryStringParams.put("deviceVideoCodecOverride", mJoiner.join(mForceAVC
                ? ImmutableList.of("H264")
                : mPlaybackSupportEvaluator.getDeviceVideoCodecOverride(mRendererSchemeType)));
        // Always sent, unlike the DAI live manifest type below, which depends on its own config
        // switch.
        queryStringParams.put("liveManifestType", mAVODServiceConfig.getLiveManifestCapabilities());
        
        if (mPlaybackResourceConfig.shouldUseDynamicAdInsertedLiveManifestCapabilities()) {
            queryStringParams.put("daiLiveManifestType", mPlaybackResourceConfig.getDynamicAdInsertedLiveManifestCapabilities());
        }

        if (mAVODServiceConfig.supportsEmbeddedTrickplay()) {
            queryStringParams.put("supportsEmbeddedTrickplay", Boolean.toString(true));
        }
        
        if (mAVODServiceConfig.supportsDAIEmbeddedTrickplay()) {
            queryStringParams.put("daiSupportsEmbeddedTrickplay", Boolean.toString(true));
        }

        // Runs after the codec and HDR keys are set; addRequestOverrides may add streaming
        // technology, DRM and bitrate adaptation keys, or nothing at all when the config check
        // fails.
        if (mShouldAddDashOverrides) {
            addRequestOverrides(queryStringParams);
        }

        // Optional identifiers are sent only when present; absent values leave their keys out
        // entirely.
        if (mAudioTrackId.isPresent()) {
            queryStringParams.put("audioTrackId", mAudioTrackId.get());
        }
        if (mUserWatchSessionId.isPresent()) {
            queryStringParams.put("userWatchSessionId", mUserWatchSessionId.get());
        }
        if (mVersion.isPresent()) {
            queryStringParams.put("version", mVersion.get());
        }

        queryStringParams.put("languageFeature", "MLFv2");

        // DUAL_KEY depends on both the renderer scheme and the content type.
        if (mPlaybackSupportEvaluator.isMultiKeyDecryptionSupported(mRendererSchemeType, mContentType)) {
            queryStringParams.put("supportedDRMKeyScheme", "DUAL_KEY");
        }

        if (mShouldAppendManufacturerInfo) {
            queryStringParams.put("manufacturer", Build.MANUFACTURER);
        }
        if (mShouldAppendModelInfo) {
            queryStringParams.put("deviceModel", Build.MODEL);
        }
        if (mShouldAppendChipsetInfo) {
            queryStringParams.put("deviceChipset", Build.BOARD);
        }
        if (mShouldAppendOSVersionInfo) {
            // Sends the full Android build fingerprint string, not only the release number, as the
            // OS version.
            queryStringParams.put("operatingSystemVersion", Build.FINGERPRINT);
        }

        // Always request content over HTTPS
        PlayerDLog.devf("PlaybackUrlInformation: Adding https DEVICE_PROTOCOL_OVERRIDE");
        queryStringParams.put("deviceProtocolOverride", "Https");

        // With consent appending on, gdprEnabled is always sent as true or false, while the GVL
        // and AVL strings are sent only when non-empty.
        if (mPlaybackResourceConfig.shouldAppendGDPRCookieConsent()) {
            queryStringParams.put("gdprEnabled", Boolean.toString(mEPrivacyConsent.getIsGDPREnabled()));
            if (!Strings.isNullOrEmpty(mEPrivacyConsent.getEPrivacyConsentGVL())) {
                queryStringParams.put("gdprConsentGvl", mEPrivacyConsent.getEPrivacyConsentGVL());
            }
            if (!Strings.isNullOrEmpty(mEPrivacyConsent.getEPrivacyConsentAVL())) {
                queryStringParams.put("gdprConsentAvl", mEPrivacyConsent.getEPrivacyConsentAVL());
            }
        }

        if (mPlaybackResourceConfig.shouldAppendAdBundleAndStoreUrl()) {
            // Each value is added independently; a missing bundle ID doesn't suppress the store
            // URL.
            final String appBundleId = mClientPlaybackParameters.getParam("appBundleId");
            final String appStoreUrl = mClientPlaybackParameters.getParam("appStoreUrl");
            if (appBundleId != null) {
                queryStringParams.put("appBundleId", appBundleId);
            }
            if (appStoreUrl != null) {
                queryStringParams.put("appStoreUrl", appStoreUrl);
            }
        }

        // Unlike the bundle and store URL, heuristicProfile is not behind a config switch and is
        // forwarded whenever the client supplied it.
        final String heuristicProfile = mClientPlaybackParameters.getParam("heuristicProfile");
        if (heuristicProfile != null) {
            queryStringParams.put("heuristicProfile", heuristicProfile);
        }

        if (mPlaybackResourceConfig.shouldAppendVariableAspectRatioParams()) {
            // Either frame-accurate renderer support or the non-frame-accurate config option
            // enables variable aspect ratio; the renderer scheme is looked up through the media
            // system's controller on each call.
            final boolean shouldSupportVariableAspectRatio =
                    mMediaSystem
                            .getRendererSchemeController()
                            .getRendererScheme(mRendererSchemeType, null)
                            .getCapabilityDetector()
                            .supportsFrameAccurateVariableAspectRatioHandling()
                            || mPlaybackConfig.isNonFrameAccurateAspectRatioHandlingEnabled();

            if (shouldSupportVariableAspectRatio) {
                queryStringParams.put("supportsVariableAspectRatio", Boolean.toString(true));
            } else {
                // Without variable aspect ratio support the screen size is sent instead, so a
                // request never carries both the support flag and the display dimensions.
                final DeviceConfiguration configuration = mMediaSystem.getMediaSystemSharedContext().getDeviceConfiguration();
                queryStringParams.put("displayWidth", String.valueOf(configuration.getScreenWidth()));
                queryStringParams.put("displayHeight", String.valueOf(configuration.getScreenHeight()));
            }
        }

        // A null value sends nothing; any value other than the v1.0 IVA API is forwarded for every
        // content type, and the v1.0 value is forwarded only for non-live content.
        final String acceptedCreativeApis = mClientPlaybackParameters.getParam("acceptedCreativeApisPrsV1");
        // The v1.0 IVA creative API is not requested for live content
        if (acceptedCreativeApis != null
                && (!acceptedCreativeApis.equals(IvaCreativeFormatConfig.AcceptedCreativeApi.AMZ_IVA_JSON_1_0.getValue())
                || !(ContentType.isLive(mContentType)))) {
            queryStringParams.put("acceptedCreativeApis", acceptedCreativeApis);
        }

        return queryStringParams;
    }

    /**
     * Whether SSAI resources should be requested for the given consumption type.
     */
    private boolean shouldRequestSSAIResources(@Nonnull final ConsumptionType consumptionType) {

        // Download follows the stitching-for-downloads flag, streaming always qualifies, and any
        // other enum value is logged and treated as not eligible.
        switch (consumptionType) {
            case Download:
                return mShouldRequestAuxiliaryCardsForDownloads;
            case Streaming:
                return true;
            default:
                PlayerDLog.logf("Encountered invalid consumptionType: %s", consumptionType.toString());
                return false;
        }
    }

    /**
     * Returns false whenever the evaluator says HDR is unsupported. Otherwise, for any
     * non-download consumption, HDR is allowed unless it is disabled or AVC is forced; a download
     * that isn't a license refresh also needs the service config to allow HDR downloads. Example:
     * Download, no refresh, HDR not disabled, AVC not forced, downloads allowed gives true;
     * setting forceAVC gives false.
     */
    private boolean isHdrSupportedAndAllowed() {
        if (mPlaybackSupportEvaluator.isHdrSupported(mRendererSchemeType)) {
            if (mConsumptionType == ConsumptionType.Download) {
                // License refreshes for downloads always allow HDR
                if (mIsLicenseRefresh) {
                    return true;
                } else {
                    return !mDisableHDR && !mForceAVC && mAVODServiceConfig.areHdrDownloadsAllowed();
                }
            } else {
                return !mDisableHDR && !mForceAVC;
            }
        } else {
            return false;
        }
    }

    @Nonnull
    private Map<String, String> buildPostBodyParams() {

        // ImmutableMap.Builder throws on null values, so the check below also keeps a null token
        // out of the builder; with no token the result is an empty map.
        final ImmutableMap.Builder<String, String> mapBuilder = ImmutableMap.builder();

        // Set the playbackToken, if present
        if (!Strings.isNullOrEmpty(mPlaybackToken)) {
            mapBuilder.put("playbackToken", mPlaybackToken);
        }

        return mapBuilder.build();
    }

    /**
     * Requests DASH with CENC when DASH is forced or enabled by config. Unless DASH is forced or the content is live,
     * the request is only made if the device declares its supported bitrate adaptations; otherwise the bad
     * configuration is logged and reported.
     */
    void addRequestOverrides(@Nonnull final Map<String, String> queryStringParams) {
        // Runs when DASH is forced or the service config enables the DASH override for this
        // content and consumption type; otherwise the map is left unchanged.
        if (mForceDash || mAVODServiceConfig.isDashOverrideEnabled(mContentType, mConsumptionType)) {

            final List<String> deviceBitrateAdaptations = mPlaybackSupportEvaluator.getDeviceBitrateAdaptationsOverride(mRendererSchemeType);
            // Trace: forceDash false, non-live content and an empty adaptation list lead to the
            // error branch and no DASH keys; the same empty list for live content, or any list
            // with forceDash, still requests DASH and CENC.
            if (!mForceDash && !ContentType.isLive(mContentType) && deviceBitrateAdaptations.isEmpty()) {
                // The QoS reporting config version is included so the report identifies which
                // server config was in effect.
                final String configVersion = String.format(Locale.US, "ConfigVersion: %s.", mQoSConfig.getReportingConfigVersion());

                PlayerDLog.logf("Looks like we have some bad server configs - %s", "Requesting DASH without specifying a bitrate adaptation.");

                // The reporter is optional; without it the problem is only logged.
                if (mPlaybackEventReporter != null) {
                    final String title = "BadStreamingOverrides";
                    final String details = "Requesting DASH without specifying a bitrate adaptation.";
                    mPlaybackEventReporter.reportError(title, details, configVersion, mTitleId, false);
                }
            } else {
                queryStringParams.put("deviceStreamingTechnologyOverride", "DASH");
                queryStringParams.put("deviceDrmOverride", "CENC");
                // An empty list omits the bitrate key rather than sending an empty value; that can
                // only happen here when DASH is forced or the content is live.
                if (!deviceBitrateAdaptations.isEmpty()) {
                    queryStringParams.put("deviceBitrateAdaptationsOverride", mJoiner.join(deviceBitrateAdaptations));
                }
            }
        }
    }
    /**
     * Picks the download or streaming in-band subtitle switch from AuxiliaryCardsConfig; other
     * consumption types are logged and get no embedded subtitle parameter.
     */
    private boolean shouldRequestInBandSubtitles(@Nonnull final ConsumptionType consumptionType) {
        switch (consumptionType) {
            case Download:
                return mAuxiliaryCardsConfig.shouldRequestInBandSubtitlesForDownloads();
            case Streaming:
                return mAuxiliaryCardsConfig.shouldRequestInBandSubtitles();
            default:
                PlayerDLog.logf("Encountered invalid consumptionType: %s. Falling back to ttml file", consumptionType.toString());
                return false;
        }
    }

    @Override
    public boolean hasQueryStringParams() {
        // Always true because getQueryStringParams unconditionally adds keys such as
        // deviceVideoQualityOverride, languageFeature and deviceProtocolOverride.
        return true;
    }
}
