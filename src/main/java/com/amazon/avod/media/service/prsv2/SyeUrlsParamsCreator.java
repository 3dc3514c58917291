/*
 * Builds the request body for a version 2 playback resource call that fetches SYE URLs, from
 * device capabilities, app settings and per-request flags. create() fills a nested builder in four
 * parts: playback context, ads, device and optional CDN affinity. The builder's build() returns a
 * SyeUrlsParams tree whose JsonProperty getters give the serialized field names. Most device
 * fields come from helper methods, and each of them queries the renderer scheme controller and the
 * playback support evaluator again, so capability values are read when create() runs, not when the
 * object is constructed. The two lookup maps are static and are filled once, at class
 * initialization.
 */
package com.amazon.avod.media.service.prsv2;

import android.os.Build;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.VideoStreamType;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.service.AVODServiceConfig;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants.HdrFormat;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants.VideoFrameRate;
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.prs.ClientResourcesAndParams;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.HdcpLevelProvider;
import com.amazon.video.sdk.player.HdcpLevelProvider.HdcpLevel;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link SyeUrlsParamsCreator} creates request parameters required for PlaybackResourceService version 2 SYE calls.
 */
public class SyeUrlsParamsCreator implements ResourceParamsCreator {

    /**
     * Software version sent when the config flag for SYE software version is off, so the device
     * block always has a number.
     */
    private static final int FALLBACK_SOFTWARE_VERSION = 0;

    /**
     * Used both as the operating system name and as the platform value of the device block.
     */
    private static final String ANDROID_SYSTEM = "Android";

    /**
     * Built once from config at class load, so a later change to the no-HDCP config value does not
     * reach this map.
     */
    private static final Map<HdcpLevel, String> HDCP_LEVEL_MAP = buildHdcpLevelMap();

    /**
     * Maps the codec names returned by getCodecs() to the FourCC codes that MediaQualityConfig
     * uses when it looks up bitrate caps.
     */
    private static final Map<String, String> PRS_CODEC_OVERRIDE_TO_FOURCC_MAP = buildFourCCMap();

    private final RendererSchemeController mRendererSchemeController;
    private final PlaybackSupportEvaluator mPlaybackSupportEvaluator;
    private final AVODServiceConfig mAVODServiceConfig;
    private final MediaSystem mMediaSystem;
    private final DeviceIdentity mDeviceIdentity;
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;
    private final HdcpLevelProvider mHdcpLevelProvider;
    private final MediaQualityConfig mMediaQualityConfig;
    private final EPrivacyConsentData mEPrivacyConsent;
    /**
     * When true, the device block advertises only HdrFormat.None, whatever the device supports.
     */
    private final boolean mDisableHDR;
    /**
     * When true, getCodecs() returns only H264 and skips the device codec override.
     */
    private final boolean mForceAVC;
    /**
     * Read twice: it is sent as the playback context autoplay flag, and it also forces the dynamic
     * range formats down to None.
     */
    private final boolean mIsAutoPlayRequest;
    private final ClientPlaybackParameters mClientPlaybackParameters;
    /**
     * The CDN and POP are sent only as a pair; if either is null, create() leaves out the
     * cdnAffinity block.
     */
    @Nullable private final String mCdn;
    @Nullable private final String mPop;

    /**
     * Takes the per-request values and reads every other collaborator from the shared singletons
     * and holders.
     */
    public SyeUrlsParamsCreator(@Nonnull final EPrivacyConsentData ePrivacyConsent,
                                final boolean disableHDR,
                                final boolean forceAVC,
                                final boolean isAutoPlayRequest,
                                @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                                @Nullable final String cdn,
                                @Nullable final String pop) {
        this(PlayerResourcesExternalParamHolder.getRendererSchemeController(),
                PlayerResourcesExternalParamHolder.getPlaybackSupportEvaluator(),
                AVODServiceConfig.getInstance(),
                MediaSystem.getInstance(),
                MediaSystemSharedDependencies.getInstance().getDeviceIdentity(),
                PlaybackResourcesV2Config.getInstance(),
                MediaSystemSharedDependencies.getInstance().getHdcpLevelProvider(),
                MediaQualityConfig.INSTANCE,
                ePrivacyConsent,
                disableHDR,
                forceAVC,
                isAutoPlayRequest,
                clientPlaybackParameters,
                cdn,
                pop);
    }

    /**
     * Lets the caller pass in each collaborator directly; every reference argument except cdn and
     * pop is checked for null here, so a missing one fails at construction rather than in
     * create().
     */
    SyeUrlsParamsCreator(@Nonnull final RendererSchemeController rendererSchemeController,
                         @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
                         @Nonnull final AVODServiceConfig avodServiceConfig,
                         @Nonnull final MediaSystem mediaSystem,
                         @Nonnull final DeviceIdentity deviceIdentity,
                         @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config,
                         @Nonnull final HdcpLevelProvider hdcpLevelProvider,
                         @Nonnull final MediaQualityConfig mediaQualityConfig,
                         @Nonnull final EPrivacyConsentData ePrivacyConsent,
                         final boolean disableHDR,
                         final boolean forceAVC,
                         final boolean isAutoPlayRequest,
                         @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
                         @Nullable final String cdn,
                         @Nullable final String pop) {
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
        mAVODServiceConfig = Preconditions.checkNotNull(avodServiceConfig, "avodServiceConfig");
        mMediaSystem = Preconditions.checkNotNull(mediaSystem, "mediaSystem");
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        mPlaybackResourcesV2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
        mHdcpLevelProvider = Preconditions.checkNotNull(hdcpLevelProvider, "hdcpLevelProvider");
        mMediaQualityConfig = Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
        mEPrivacyConsent = Preconditions.checkNotNull(ePrivacyConsent, "ePrivacyConsent");
        mDisableHDR = disableHDR;
        mForceAVC = forceAVC;
        mIsAutoPlayRequest = isAutoPlayRequest;
        mClientPlaybackParameters = Preconditions.checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");
        mCdn = cdn;
        mPop = pop;
    }

    /**
     * Assembles the request in a fixed order: playback context, ads, device capabilities, then the
     * optional CDN affinity. The builder's build() throws if ads, device or playback context was
     * never set.
     */
    @Override
    public ResourceParams create() throws ContentException {

        final SyeUrlsParams.Builder paramsBuilder = new SyeUrlsParams.Builder();
        // Advertising info is fetched fresh on each create() call, so the ad ID and opt-out flag
        // reflect the state at request time.
        final AdvertisingIdCollector.AdvertisingInfo adInfo = ClientResourcesAndParams.getAdvertisingInfo();

        paramsBuilder.playbackContext(mIsAutoPlayRequest);

        // Both values come from the client playback parameters by key; either may be null, and Ads
        // accepts null for both.
        final String appBundleId = mClientPlaybackParameters.getParam("appBundleId");
        final String appStoreUrl = mClientPlaybackParameters.getParam("appStoreUrl");
        // The consent data is passed only when cookie consent is enabled in config; a null here
        // makes Ads leave its gdpr field null.
        paramsBuilder.ads(
                adInfo.getAdId(),
                appBundleId,
                appStoreUrl,
                adInfo.isOptOut(),
                "DAI_SUPPORTED",
                mPlaybackResourcesV2Config.isCookieConsentEnabled() ? mEPrivacyConsent : null);

        // Chosen from renderer support: ULTRA_HD if UHD is supported, else HD_1080P if HD is, else
        // SD.
        VideoResolution.ResolutionBand maxPlaybackResolution = getMaxPlaybackResolution();

        int softwareVersion = FALLBACK_SOFTWARE_VERSION;
        // This check reads the config singleton, not the injected mPlaybackResourcesV2Config, so
        // the constructor's config argument does not decide it.
        if(PlaybackResourcesV2Config.getInstance().isSoftwareVersionEnabledForSye()){
            softwareVersion = mDeviceIdentity.getAppMajorVersion();
        }

        // The band's minimum height and width are what get sent as the maximum resolution, so the
        // server sees the lower edge of the chosen band.
        final int maxResolutionHeight = maxPlaybackResolution.getMinHeight();
        final int maxResolutionWidth = maxPlaybackResolution.getMinWidth();
        // getMaxBitrateBps() works out the resolution band and the codec list a second time, so
        // its result matches the values passed here only if the device state does not change
        // between the calls.
        final int maxBitrateBps = getMaxBitrateBps();
        final String hdcpLevel = getHdcpLevel();
        final List<String> frameRates = getFrameRates();
        final List<String> codecs = getCodecs();
        final List<HdrFormat> dynamicRangeFormats = getDynamicRangeFormats();
        // The creative API list is read from the client playback parameters by a shared helper,
        // which other params creators can use as well.
        final ImmutableList<Integer> acceptedCreativeApis = ParamsCreatorUtils.getAcceptedCreativeApis(mClientPlaybackParameters);

        // The argument order must match Builder.device exactly; height comes before width, and the
        // ANDROID_SYSTEM constant fills the platform slot.
        paramsBuilder.device(
                ParamsCreatorUtils.getDeviceCategory(),
                getClientVersion(),
                codecs,
                Build.MODEL,
                dynamicRangeFormats,
                getFirmware(),
                frameRates,
                hdcpLevel,
                Build.MANUFACTURER,
                maxBitrateBps,
                maxResolutionHeight,
                maxResolutionWidth,
                getOperatingSystemName(),
                getOperatingSystemVersion(),
                ANDROID_SYSTEM,
                mMediaSystem.getPlayerName(),
                softwareVersion,
                acceptedCreativeApis);

        // Logs only the capability fields that most shape the response, not ad IDs or consent
        // data; Locale.US keeps the number formatting the same on every device locale.
        PlayerDLog.logf("PRSv2 syeUrls request key parameters: %s",
                String.format(Locale.US,
                        "maxResolutionHeight %s, maxResolutionWidth %s, maxBitrateBps %s, hdcpLevel %s, frameRates %s, codecs %s, dynamicRangeFormats %s, acceptedCreativeApis %s",
                        maxResolutionHeight,
                        maxResolutionWidth,
                        maxBitrateBps,
                        hdcpLevel,
                        frameRates,
                        codecs,
                        dynamicRangeFormats,
                        acceptedCreativeApis));

        // A cdn without a pop, or a pop without a cdn, is dropped silently rather than sent
        // half-filled.
        if (mCdn != null && mPop != null) {
            paramsBuilder.cdnAffinity(mCdn, mPop);
        }

        return paramsBuilder.build();
    }


    /**
     * Returns the highest HIGH-quality bitrate cap across the advertised codecs at the maximum
     * playback resolution. For example, if the codecs are H264 and H265 and the caps are 8,000,000
     * and 12,000,000, the result is 12,000,000. Codecs with no FourCC entry are skipped, so an
     * empty or fully unmapped list gives 0.
     */
    private int getMaxBitrateBps() {
        // get resolution for looking up max bitrate
        VideoResolution.ResolutionBand publicMaxResolution = getMaxPlaybackResolution();
        // Rebuilds a concrete resolution from the band's minimum width and height, because the
        // bitrate cap lookup needs a VideoResolution, not a band.
        VideoResolution maxResolution = new VideoResolution(publicMaxResolution.getMinWidth(), publicMaxResolution.getMinHeight());

        // When mForceAVC is set this list holds only H264, so only the H264 cap counts.
        final List<String> prsCodecList = getCodecs();
        final MediaQuality highestMediaQuality = MediaQuality.HIGH;
        // Starting at 0 makes 0 the result when no codec maps to a FourCC.
        int resultBitrateBps = 0;

        // for each codec, look up max bitrate for the resolution with highest quality
        for (String prsCodec : prsCodecList) {
            // Codec names from the device override that are not H264, H265 or AV1 have no mapping
            // and add nothing to the maximum.
            String fourCC = PRS_CODEC_OVERRIDE_TO_FOURCC_MAP.get(prsCodec);
            if (fourCC != null) {
                // Always queried at MediaQuality.HIGH, so the value is the ceiling for this
                // resolution, not a cap for the user's chosen quality.
                int maxBitrateForCodec = mMediaQualityConfig.getVideoStreamingBitrateCap(highestMediaQuality, maxResolution, fourCC);
                resultBitrateBps = Math.max(resultBitrateBps, maxBitrateForCodec);
            }
        }

        return resultBitrateBps;
    }

    /**
     * Maps each HDCP level to the string the service expects. NO_HDCP_SUPPORT and LOCAL_DISPLAY
     * share one config-driven value, and HDCP_1_0 is sent as "1.1".
     */
    @Nonnull
    private static Map<HdcpLevel, String> buildHdcpLevelMap() {
        final String hdcpLevelForNoHdcpInputDevice = PlaybackResourcesV2Config.getInstance().getHdcpLevelForNoHdcpInputDevice();
        // The enum class is passed in with the map so that Preconditions2 can check the keys
        // against HdcpLevel's constants while the class initializes.
        return Preconditions2.checkFullKeyMapping(HdcpLevel.class, new ImmutableMap.Builder<HdcpLevel, String>()
                .put(HdcpLevel.NO_HDCP_SUPPORT, hdcpLevelForNoHdcpInputDevice)
                .put(HdcpLevel.LOCAL_DISPLAY, hdcpLevelForNoHdcpInputDevice)
                .put(HdcpLevel.HDCP_1_0, "1.1")
                .put(HdcpLevel.HDCP_2_0, "2.0")
                .put(HdcpLevel.HDCP_2_1, "2.1")
                .put(HdcpLevel.HDCP_2_2, "2.2")
                .build());
    }

    /**
     * Only these three codec names can add to getMaxBitrateBps(); the keys must match the strings
     * that getCodecs() returns.
     */
    @Nonnull
    private static Map<String, String> buildFourCCMap() {
        return new ImmutableMap.Builder<String, String>()
                .put("H264", VideoStreamType.H264.getFourCC())
                .put("H265", VideoStreamType.H265.getFourCC())
                .put("AV1", VideoStreamType.AV01.getFourCC())
                .build();
    }

    @Nonnull
    private String getClientVersion() {
        return mDeviceIdentity.getAppVersionName();
    }

    /**
     * Joins the platform SDK value and the app version name in the form "fmw:" + SDK + "-app:" +
     * version name.
     */
    @Nonnull
    private String getFirmware() {
        return "fmw:" + Build.VERSION.SDK
                + "-app:" + mDeviceIdentity.getAppVersionName();
    }

    /**
     * The result depends on the level reported at call time, looked up in the static map.
     */
    @Nonnull
    private String getHdcpLevel() {
        return HDCP_LEVEL_MAP.get(mHdcpLevelProvider.getCurrentHdcpLevel());
    }

    @Nonnull
    private String getOperatingSystemName() {
        return ANDROID_SYSTEM;
    }

    @Nonnull
    private String getOperatingSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Asks the controller with both arguments null and keeps only the scheme type; every
     * capability helper calls this again instead of caching it.
     */
    @Nonnull
    private RendererSchemeType getCurrentRendererScheme() {
        return mRendererSchemeController.getRendererScheme(null, null).getSchemeType();
    }

    /**
     * The checks run from highest to lowest, so a device that supports UHD reports ULTRA_HD even
     * if HD is also supported, and SD is the fallback when neither is.
     */
    @Nonnull
    private VideoResolution.ResolutionBand getMaxPlaybackResolution() {
        final RendererSchemeType rendererSchemeType = getCurrentRendererScheme();

        if (mPlaybackSupportEvaluator.isUhdSupported(rendererSchemeType)) {
            return VideoResolution.ResolutionBand.ULTRA_HD;
        }

        if (mPlaybackSupportEvaluator.isHdSupported(rendererSchemeType)) {
            return VideoResolution.ResolutionBand.HD_1080P;
        }

        return VideoResolution.ResolutionBand.SD;
    }

    /**
     * The forced-AVC flag comes first and skips the renderer lookup entirely; otherwise the
     * evaluator's override list for the current scheme is returned as is.
     */
    @Nonnull
    private List<String> getCodecs() {

        if (mForceAVC) {
            return ImmutableList.of("H264");
        }
        final RendererSchemeType rendererSchemeType = getCurrentRendererScheme();
        return mPlaybackSupportEvaluator.getDeviceVideoCodecOverride(rendererSchemeType);
    }

    /**
     * Returns a new mutable list that always starts with the Standard rate. High is appended only
     * when the frame rate override is enabled for this scheme and the device supports at least one
     * of UHD, HDR or HD, so the list holds one or two entries.
     */
    @Nonnull
    private List<String> getFrameRates() {
        final RendererSchemeType rendererSchemeType = getCurrentRendererScheme();
        final List<String> supportedFrameRates = new ArrayList<>();
        supportedFrameRates.add(VideoFrameRate.Standard.toString());
        // The override check gets the evaluator and the scheme too, so whether it is enabled can
        // depend on the device's capabilities.
        if (mAVODServiceConfig.isVideoFrameRateOverrideEnabled(mPlaybackSupportEvaluator, rendererSchemeType)) {
            if (mPlaybackSupportEvaluator.isUhdSupported(rendererSchemeType) ||
                    mPlaybackSupportEvaluator.isHdrSupported(rendererSchemeType) ||
                    mPlaybackSupportEvaluator.isHdSupported(rendererSchemeType)) {
                supportedFrameRates.add(VideoFrameRate.High.toString());
            }
        }

        return supportedFrameRates;
    }

    /**
     * Returns either [None] or the evaluator's supported HDR formats. Disabling HDR or an autoplay
     * request forces [None] before the renderer is queried, and a device without HDR support also
     * gets [None].
     */
    @Nonnull
    private List<HdrFormat> getDynamicRangeFormats() {
        // Autoplay requests are limited to SDR here, just as an explicit HDR disable is.
        if (mDisableHDR || mIsAutoPlayRequest) {
            return ImmutableList.of(HdrFormat.None);
        }

        final RendererSchemeType rendererSchemeType = getCurrentRendererScheme();
        // The supported formats are asked for only after isHdrSupported returns true, so an empty
        // HDR result is not expected in the normal case.
        if (mPlaybackSupportEvaluator.isHdrSupported(rendererSchemeType)) {
            return mPlaybackSupportEvaluator.getSupportedHdrFormats(rendererSchemeType);
        } else {
            return ImmutableList.of(HdrFormat.None);
        }
    }

    /**
     * Immutable request body. Each field is exposed through a JsonProperty getter whose name sets
     * the JSON key, and cdnAffinity is the only part that may be null.
     */
    static class SyeUrlsParams implements ResourceParams {
        private final Ads mAds;
        private final Device mDevice;
        private final PlaybackContext mPlaybackContext;
        @Nullable private final CdnAffinity mCdnAffinity;

        /**
         * Private, so instances come only from Builder.build(). Ads, device and playback context
         * are checked for null here, so a builder missing any of them fails at build time.
         */
        private SyeUrlsParams(@Nonnull final Ads ads,
                              @Nonnull final Device device,
                              @Nonnull final PlaybackContext playbackContext,
                              @Nullable final CdnAffinity cdnAffinity) {
            mAds = Preconditions.checkNotNull(ads, "ads");
            mDevice = Preconditions.checkNotNull(device, "device");
            mPlaybackContext = Preconditions.checkNotNull(playbackContext, "playbackContext");
            mCdnAffinity = cdnAffinity;
        }

        @JsonProperty("ads")
        @Nonnull
        public Ads getAds() {
            return mAds;
        }

        @JsonProperty("device")
        @Nonnull
        public Device getDevice() { return mDevice; }

        @JsonProperty("playbackContext")
        @Nonnull
        public PlaybackContext getPlaybackContext() { return mPlaybackContext; }

        /**
         * Null when create() got no complete cdn and pop pair.
         */
        @JsonProperty("cdnAffinity")
        @Nullable
        public CdnAffinity getCdnAffinity() { return mCdnAffinity; }

        /**
         * 'Ads' used in the {@link SyeUrlsParams}.
         */
        static class Ads {
            /**
             * Ad fields here are nullable except supportsDai, which create() always sets to
             * "DAI_SUPPORTED".
             */
            private final String mAdvertisingId;

            private final String mAppBundle;

            private final String mAppStoreUrl;

            private final boolean mOptOutAdTracking;

            private final String mSupportsDai;

            /**
             * Null when no consent data was passed in, which happens when cookie consent is
             * disabled in config.
             */
            private final GDPR mGDPR;

            /**
             * Turns the consent data into a GDPR block. No data gives no block. Data with neither
             * AVL nor GVL gives a block with the enabled flag and no consent map. Data with at
             * least one of them gives a consent map that may still hold one null entry.
             */
            Ads(@Nullable final String advertisingId,
                @Nullable final String appBundle,
                @Nullable final String appStoreUrl,
                final boolean optOutAdTracking,
                @Nonnull final String supportsDai,
                @Nullable EPrivacyConsentData ePrivacyConsentData) {
                mAdvertisingId = advertisingId;
                mAppBundle = appBundle;
                mAppStoreUrl = appStoreUrl;
                mOptOutAdTracking = optOutAdTracking;
                mSupportsDai = Preconditions.checkNotNull(supportsDai, "supportsDai");

                if (ePrivacyConsentData == null) {
                    mGDPR = null;
                } else {
                    // The map is left out only when both lists are absent; if exactly one is
                    // present, the map carries it and the other entry is null.
                    if (ePrivacyConsentData.getEPrivacyConsentAVL() == null && ePrivacyConsentData.getEPrivacyConsentGVL() == null) {
                        mGDPR = new GDPR(ePrivacyConsentData.getIsGDPREnabled(), null);
                    } else {
                        mGDPR = new GDPR(ePrivacyConsentData.getIsGDPREnabled(), new GDPR.ConsentMap(ePrivacyConsentData.getEPrivacyConsentAVL(), ePrivacyConsentData.getEPrivacyConsentGVL()));
                    }
                }
            }

            @JsonProperty("advertisingId")
            @Nullable
            public String getAdvertisingId() {
                return mAdvertisingId;
            }

            @JsonProperty("appBundle")
            @Nullable
            public String getAppBundle() {
                return mAppBundle;
            }

            @JsonProperty("appStoreUrl")
            @Nullable
            public String getAppStoreUrl() {
                return mAppStoreUrl;
            }

            @JsonProperty("optOutAdTracking")
            public boolean isOptOutAdTracking() {
                return mOptOutAdTracking;
            }

            @JsonProperty("supportsDai")
            @Nonnull
            public String getSupportsDai() {
                return mSupportsDai;
            }

            @JsonProperty("gdpr")
            @Nullable
            public GDPR getGDPR() { return mGDPR;}

            /**
             * Carries the GDPR enabled flag and the optional consent strings under the JSON keys
             * "enabled" and "consentMap".
             */
            static class GDPR {
                private final boolean mIsEnabled;
                private final ConsentMap mConsentMap;

                GDPR(final boolean isEnabled, @Nullable ConsentMap consentMap) {
                    mIsEnabled = isEnabled;
                    mConsentMap = consentMap;
                }

                @JsonProperty("enabled")
                public boolean isEnabled() {
                    return mIsEnabled;
                }

                @JsonProperty("consentMap")
                @Nullable
                public ConsentMap getConsentMap() { return mConsentMap; }

                /**
                 * Holds the two consent strings as given, under the JSON keys "gdprConsentAvl" and
                 * "gdprConsentGvl"; either may be null.
                 */
                static class ConsentMap {
                    private final String mAVL;
                    private final String mGVL;

                    ConsentMap(@Nullable final String AVL,
                               @Nullable final String GVL) {
                        mAVL = AVL;
                        mGVL = GVL;
                    }

                    @JsonProperty("gdprConsentAvl")
                    @Nullable
                    public String getAVL() {
                        return mAVL;
                    }

                    @JsonProperty("gdprConsentGvl")
                    @Nullable
                    public String getGVL() {
                        return mGVL;
                    }
                }
            }

        }

        /**
         * 'Device' used in the {@link SyeUrlsParams}.
         */
        static class Device {
            private final String mCategory;

            private final String mClientVersion;

            private final List<String> mCodecs;

            private final String mDeviceModel;

            private final List<HdrFormat> mDynamicRangeFormats;

            private final String mFirmware;

            private final List<String> mFrameRates;

            private final String mHdcpLevel;

            private final String mManufacturer;

            /**
             * Bits per second taken from getMaxBitrateBps(); it is 0 when no advertised codec has
             * a FourCC mapping.
             */
            private final int mMaxBitrateBps;

            /**
             * Filled from the minimum height and width of the chosen resolution band, not from the
             * largest size in it.
             */
            private final int mMaxResolutionHeight;

            private final int mMaxResolutionWidth;

            private final String mOperatingSystemName;

            private final String mOperatingSystemVersion;

            private final String mPlatform;

            private final String mPlayerType;

            /**
             * Either FALLBACK_SOFTWARE_VERSION or the app's major version, depending on the config
             * flag checked in create().
             */
            private final int mSoftwareVersion;

            private final List<Integer> mAcceptedCreativeApis;

            /**
             * Stores every argument as given, with no copy of the lists. Every reference argument
             * is checked for null, so, for example, a null HDCP string from the level map fails
             * here with a NullPointerException.
             */
            Device(@Nonnull final String category,
                   @Nonnull final String clientVersion,
                   @Nonnull final List<String> codecs,
                   @Nonnull final String deviceModel,
                   @Nonnull final List<HdrFormat> dynamicRangeFormats,
                   @Nonnull final String firmware,
                   @Nonnull final List<String> frameRates,
                   @Nonnull final String hdcpLevel,
                   @Nonnull final String manufacturer,
                   final int maxBitrateBps,
                   final int maxResolutionHeight,
                   final int maxResolutionWidth,
                   @Nonnull final String operatingSystemName,
                   @Nonnull final String operatingSystemVersion,
                   @Nonnull final String platform,
                   @Nonnull final String playerType,
                   final int softwareVersion,
                   @Nonnull final List<Integer> acceptedCreativeApis) {
                mCategory = Preconditions.checkNotNull(category, "category");
                mClientVersion = Preconditions.checkNotNull(clientVersion, "clientVersion");
                mCodecs = Preconditions.checkNotNull(codecs, "codecs");
                mDeviceModel = Preconditions.checkNotNull(deviceModel, "deviceModel");
                mDynamicRangeFormats = Preconditions.checkNotNull(dynamicRangeFormats, "dynamicRangeFormats");
                mFirmware = Preconditions.checkNotNull(firmware, "firmware");
                mFrameRates = Preconditions.checkNotNull(frameRates, "frameRates");
                mHdcpLevel = Preconditions.checkNotNull(hdcpLevel, "hdcpLevel");
                mManufacturer = Preconditions.checkNotNull(manufacturer, "frameRates");
                mMaxBitrateBps = maxBitrateBps;
                mMaxResolutionHeight = maxResolutionHeight;
                mMaxResolutionWidth = maxResolutionWidth;
                mOperatingSystemName = Preconditions.checkNotNull(operatingSystemName, "operatingSystemName");
                mOperatingSystemVersion = Preconditions.checkNotNull(operatingSystemVersion, "operatingSystemVersion");
                mPlatform = Preconditions.checkNotNull(platform, "platform");
                mPlayerType = Preconditions.checkNotNull(playerType, "playerType");
                mSoftwareVersion = softwareVersion;
                mAcceptedCreativeApis = Preconditions.checkNotNull(acceptedCreativeApis, "acceptedCreativeApis");
            }

            @JsonProperty("category")
            @Nonnull
            public String getCategory() {
                return mCategory;
            }

            @JsonProperty("clientVersion")
            @Nonnull
            public String getClientVersion() {
                return mClientVersion;
            }

            @JsonProperty("codecs")
            @Nonnull
            public List<String> getCodecs() {
                return mCodecs;
            }

            @JsonProperty("deviceModel")
            @Nonnull
            public String getDeviceModel() {
                return mDeviceModel;
            }

            @JsonProperty("dynamicRangeFormats")
            @Nonnull
            public List<HdrFormat> getDynamicRangeFormats() {
                return mDynamicRangeFormats;
            }

            @JsonProperty("firmware")
            @Nonnull
            public String getFirmware() {
                return mFirmware;
            }

            @JsonProperty("frameRates")
            @Nonnull
            public List<String> getFrameRates() {
                return mFrameRates;
            }

            @JsonProperty("hdcpLevel")
            @Nonnull
            public String getHdcpLevel() {
                return mHdcpLevel;
            }

            @JsonProperty("manufacturer")
            @Nonnull
            public String getManufacturer() {
                return mManufacturer;
            }

            @JsonProperty("maxBitrateBps")
            public int getMaxBitrateBps() {
                return mMaxBitrateBps;
            }

            @JsonProperty("maxResolutionHeight")
            public int getMaxResolutionHeight() {
                return mMaxResolutionHeight;
            }

            @JsonProperty("maxResolutionWidth")
            public int getMaxResolutionWidth() {
                return mMaxResolutionWidth;
            }

            @JsonProperty("operatingSystemName")
            @Nonnull
            public String getOperatingSystemName() {
                return mOperatingSystemName;
            }

            @JsonProperty("operatingSystemVersion")
            @Nonnull
            public String getOperatingSystemVersion() {
                return mOperatingSystemVersion;
            }

            @JsonProperty("platform")
            @Nonnull
            public String getPlatform() {
                return mPlatform;
            }

            @JsonProperty("playerType")
            @Nonnull
            public String getPlayerType() {
                return mPlayerType;
            }

            @JsonProperty("softwareVersion")
            @Nonnull
            public int getSoftwareVersion() {
                return mSoftwareVersion;
            }

            @JsonProperty("acceptedCreativeApis")
            @Nonnull
            public List<Integer> getAcceptedCreativeApis() {
                return mAcceptedCreativeApis;
            }
        }

        /**
         * Holds only the autoplay flag, serialized as "isAutoplay"; the same flag also limits HDR
         * formats in the creator.
         */
        static class PlaybackContext {
            private final boolean mIsAutoplay;

            PlaybackContext(@Nullable final boolean isAutoplay) {
                mIsAutoplay = isAutoplay;
            }

            @JsonProperty("isAutoplay")
            public boolean getIsAutoplay() {
                return mIsAutoplay;
            }
        }

        /**
         * Both parts are required; create() builds this only when it has a non-null cdn and pop.
         */
        static class CdnAffinity {
            private final String mCdn;
            private final String mPop;

            CdnAffinity(@Nonnull String cdn, @Nonnull String pop) {
                mCdn = Preconditions.checkNotNull(cdn, "cdn");
                mPop = Preconditions.checkNotNull(pop, "pop");
            }

            @JsonProperty("cdn")
            @Nonnull
            public String getCdn() {
                return mCdn;
            }

            @JsonProperty("pop")
            @Nonnull
            public String getPop() {
                return mPop;
            }
        }

        /**
         * Builder for {@link SyeUrlsParams}.
         */
        static class Builder {
            /**
             * Every field starts null. Calling a setter again replaces the earlier value, and
             * build() does not reset the builder.
             */
            private Ads mAds;

            private Device mDevice;

            private PlaybackContext mPlaybackContext;

            private CdnAffinity mCdnAffinity;

            /**
             * Must be called before build(), because SyeUrlsParams rejects a null playback
             * context.
             */
            @Nonnull
            Builder playbackContext(final boolean isAutoplay) {
                mPlaybackContext = new PlaybackContext(isAutoplay);
                return this;
            }

            /**
             * Builds the Ads object at once, so its GDPR shaping happens at call time, not in
             * build().
             */
            @Nonnull
            Builder ads(@Nullable final String advertisingId,
                        @Nullable final String appBundle,
                        @Nullable final String appStoreUrl,
                        final boolean optOutAdTracking,
                        @Nonnull final String supportsDai,
                        @Nullable EPrivacyConsentData ePrivacyConsentData) {
                mAds = new Ads(advertisingId, appBundle, appStoreUrl, optOutAdTracking, supportsDai, ePrivacyConsentData);
                return this;
            }

            /**
             * Builds the Device right away, so any null reference argument fails here, before
             * build().
             */
            @Nonnull
            Builder device(@Nonnull final String category,
                           @Nonnull final String clientVersion,
                           @Nonnull final List<String> codecs,
                           @Nonnull final String deviceModel,
                           @Nonnull final List<HdrFormat> dynamicRangeFormats,
                           @Nonnull final String firmware,
                           @Nonnull final List<String> frameRates,
                           @Nonnull final String hdcpLevel,
                           @Nonnull final String manufacturer,
                           final int maxBitrateBps,
                           final int maxResolutionHeight,
                           final int maxResolutionWidth,
                           @Nonnull final String operatingSystemName,
                           @Nonnull final String operatingSystemVersion,
                           @Nonnull final String platform,
                           @Nonnull final String playerType,
                           final int softwareVersion,
                           @Nonnull final List<Integer> acceptedCreativeApis) {

                mDevice = new Device(category,
                        clientVersion,
                        codecs,
                        deviceModel,
                        dynamicRangeFormats,
                        firmware,
                        frameRates,
                        hdcpLevel,
                        manufacturer,
                        maxBitrateBps,
                        maxResolutionHeight,
                        maxResolutionWidth,
                        operatingSystemName,
                        operatingSystemVersion,
                        platform,
                        playerType,
                        softwareVersion,
                        acceptedCreativeApis);
                return this;
            }

            /**
             * Optional; if it is never called, build() passes a null affinity, which SyeUrlsParams
             * accepts.
             */
            @Nonnull
            Builder cdnAffinity(@Nonnull String cdn, @Nonnull String pop) {
                mCdnAffinity = new CdnAffinity(cdn, pop);
                return this;
            }

            /**
             * Succeeds only after playbackContext, ads and device have each been called; otherwise
             * the SyeUrlsParams constructor throws a NullPointerException.
             */
            @Nonnull
            SyeUrlsParams build() {
                return new SyeUrlsParams(mAds, mDevice, mPlaybackContext, mCdnAffinity);
            }
        }
    }
}
