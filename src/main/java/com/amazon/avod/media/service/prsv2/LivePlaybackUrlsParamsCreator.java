/*
 * Builds the request parameters for fetching live playback URLs. A creator is set up once, from a
 * video specification or from explicit arguments, and most of those values go into a
 * PlaybackUrlsCommonParams. That object later supplies the device description, the video
 * definition cap and the default playback settings. Each create() call reads the current
 * advertising info, parses the accepted creative APIs from the client playback parameters, and
 * assembles an immutable LivePlaybackUrlsParams through its Builder. The nested Ads class turns
 * ePrivacy consent data into the GDPR block, and the JsonProperty names on the getters set the
 * serialized field names.
 */
package com.amazon.avod.media.service.prsv2;

import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder;
import com.amazon.avod.media.service.prsv2.common.GDPR;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.prs.ClientResourcesAndParams;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/** {@link ResourceParamsCreator} that creates the {@link LivePlaybackUrlsParams}. */
public class LivePlaybackUrlsParamsCreator implements ResourceParamsCreator {

    /**
     * Consent data is stored even when cookie consent is disabled; create() decides on each call
     * whether it is sent.
     */
    private final EPrivacyConsentData mEPrivacyConsent;
    private final PlaybackUrlsCommonParams mPlaybackUrlsCommonParams;
    /**
     * Only checked for null in create(); nothing from it is copied into the request.
     */
    private final PlaybackSettings mPlaybackSettings;
    /**
     * The cookie-consent flag is read from this config on every create() call, not at
     * construction.
     */
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;
    private final ClientPlaybackParameters mClientPlaybackParameters;

    /**
     * Unpacks a video specification into the public constructor, with consumption type fixed to
     * Streaming. When the specification has no renderer scheme type string, a null type is passed
     * to the renderer scheme controller; otherwise the string is parsed and the result unwrapped
     * with get().
     */
    public LivePlaybackUrlsParamsCreator(@Nonnull final VideoSpecification videoSpecification) {
        this(
                PlayerResourcesExternalParamHolder.getRendererSchemeController()
                        .getRendererScheme(
                                videoSpecification.getRendererSchemeTypeString() != null
                                        ? RendererSchemeType.fromSchemeString(
                                                        videoSpecification.getRendererSchemeTypeString())
                                                .get()
                                        : null,
                                null),
                PlayerResourcesExternalParamHolder.getPlaybackSupportEvaluator(),
                videoSpecification.getContentType(),
                videoSpecification.getTitleId(),
                videoSpecification.getPlaybackSettings(),
                videoSpecification.shouldSupportDai(),
                videoSpecification.shouldDisableHDR(),
                videoSpecification.shouldForceAVC(),
                videoSpecification.getEPrivacyConsent(),
                videoSpecification.getClientPlaybackParameters(),
                ConsumptionType.Streaming);
    }

    /**
     * Constructs a LivePlaybackUrlsParamsCreator instance.
     *
     * @param rendererScheme
     *     current renderer scheme
     * @param playbackSupportEvaluator
     *     playback support evaluator
     * @param contentType
     *     type of content for which resources are requested
     * @param titleId
     *     title ID of content for which resources are requested
     * @param shouldSupportDai
     *     whether DAI is supported
     * @param ePrivacyConsent
     *     the EPrivacyConsentData object that contains the setting for EPrivacyConsent
     */
    LivePlaybackUrlsParamsCreator(
            @Nonnull final RendererScheme rendererScheme,
            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
            @Nonnull final ContentType contentType,
            @Nonnull final String titleId,
            @Nullable final PlaybackSettings playbackSettings,
            @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config,
            final boolean shouldSupportDai,
            final boolean isHDRDisabled,
            final boolean shouldForceAvc,
            @Nonnull final EPrivacyConsentData ePrivacyConsent,
            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
            @Nonnull final ConsumptionType consumptionType) {
        // Playback settings may be null, and that null is what makes create() add default settings
        // from the common params.
        mPlaybackSettings = playbackSettings;
        mPlaybackResourcesV2Config = checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
        mEPrivacyConsent = checkNotNull(ePrivacyConsent, "ePrivacyConsent");
        mClientPlaybackParameters = checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");
        // Everything create() does not use directly goes to the common params, which later supply
        // the device, the video definition cap and the default playback settings; the ninth
        // argument is passed as null.
        mPlaybackUrlsCommonParams =
                new PlaybackUrlsCommonParams(
                        playbackSupportEvaluator,
                        rendererScheme,
                        contentType,
                        titleId,
                        shouldSupportDai,
                        isHDRDisabled,
                        shouldForceAvc,
                        consumptionType,
                        null,
                        clientPlaybackParameters);
    }

    /**
     * Default Constructs a LivePlaybackUrlsParamsCreator instance.
     *
     * @param contentType
     *     type of content for which resources are requested
     * @param titleId
     *     title ID of content for which resources are requested
     * @param shouldSupportDai
     *     whether DAI is supported
     * @param ePrivacyConsent
     *     the EPrivacyConsentData object that contains the setting for EPrivacyConsent
     */
    public LivePlaybackUrlsParamsCreator(
            @Nonnull final RendererScheme rendererScheme,
            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
            @Nonnull final ContentType contentType,
            @Nonnull final String titleId,
            @Nullable final PlaybackSettings playbackSettings,
            final boolean shouldSupportDai,
            final boolean isHDRDisabled,
            final boolean shouldForceAvc,
            @Nonnull final EPrivacyConsentData ePrivacyConsent,
            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
            @Nonnull final ConsumptionType consumptionType) {
        // Delegates using the PlaybackResourcesV2Config from getInstance(); the package-private
        // overload takes the config as an argument instead.
        this(
                rendererScheme,
                playbackSupportEvaluator,
                contentType,
                titleId,
                playbackSettings,
                PlaybackResourcesV2Config.getInstance(),
                shouldSupportDai,
                isHDRDisabled,
                shouldForceAvc,
                ePrivacyConsent,
                clientPlaybackParameters,
                consumptionType);
    }

    @Override
    public ResourceParams create() throws ContentException {
        LivePlaybackUrlsParams.Builder builder = new LivePlaybackUrlsParams.Builder();

        // Advertising info is fetched on each call, so the ad ID and opt-out flag reflect their
        // values at request time, not at construction.
        final AdvertisingIdCollector.AdvertisingInfo advertisingInfo = ClientResourcesAndParams.getAdvertisingInfo();
        // supportsDai is always the fixed value DAI_SUPPORTED here, whatever shouldSupportDai was.
        // Consent data is passed only when cookie consent is enabled, and a null consent leaves
        // the GDPR block null.
        builder.ads(
                advertisingInfo.getAdId(),
                advertisingInfo.isOptOut(),
                "DAI_SUPPORTED",
                mPlaybackResourcesV2Config.isCookieConsentEnabled() ? mEPrivacyConsent : null);

        // Malformed entries are skipped, so this list may be empty but is never null.
        ImmutableList<Integer> creativeApiList = ParamsCreatorUtils.getAcceptedCreativeApis(mClientPlaybackParameters);

        final LivePlaybackUrlsDevice device;
        // The common params build the live device description around the parsed creative API list.
        device = mPlaybackUrlsCommonParams.getDeviceForLive(creativeApiList);

        builder.device(device)
                .capVideoDefinition(mPlaybackUrlsCommonParams.getCapVideoDefinition())
                .languageFeature("MLFv2");
        // Default settings from the common params are added only when no PlaybackSettings was
        // supplied; when one was supplied, the request's playbackSettings stays null.
        if (mPlaybackSettings == null) {
            builder.playbackSettings(mPlaybackUrlsCommonParams.getPlaybackSettings());
        }
        // build() throws NullPointerException if ads, device, capVideoDefinition or
        // languageFeature was not set; all four are set above.
        return builder.build();
    }

    /**
     * Immutable request body; Jackson serializes it through the annotated getters.
     */
    static class LivePlaybackUrlsParams implements ResourceParams {
        private final Ads mAds;

        private final LivePlaybackUrlsDevice mDevice;

        private final String mCapVideoDefinition;

        private final String mLanguageFeature;

        /**
         * A different PlaybackSettings type from the creator's field, and the only nullable field
         * of this class.
         */
        private final com.amazon.avod.media.service.prsv2.common.PlaybackSettings mPlaybackSettings;

        private LivePlaybackUrlsParams(
                @Nonnull final Ads ads,
                @Nonnull final LivePlaybackUrlsDevice device,
                @Nonnull final String capVideoDefinition,
                @Nonnull final String languageFeature,
                @Nullable final com.amazon.avod.media.service.prsv2.common.PlaybackSettings playbackSettings) {
            // These null checks make build() fail fast when a required builder step was skipped.
            mAds = checkNotNull(ads, "ads");
            mDevice = checkNotNull(device, "device");
            mCapVideoDefinition = checkNotNull(capVideoDefinition, "capVideoDefinition");
            mLanguageFeature = checkNotNull(languageFeature, "languageFeature");
            mPlaybackSettings = playbackSettings;
        }

        @JsonProperty("ads")
        @Nonnull
        public Ads getAds() {
            return mAds;
        }

        @JsonProperty("capVideoDefinition")
        @Nonnull
        public String getCapVideoDefinition() {
            return mCapVideoDefinition;
        }

        @JsonProperty("device")
        @Nonnull
        public LivePlaybackUrlsDevice getDevice() {
            return mDevice;
        }

        @JsonProperty("languageFeature")
        @Nonnull
        public String getLanguageFeature() {
            return mLanguageFeature;
        }

        @JsonProperty("playbackSettings")
        @Nullable
        public com.amazon.avod.media.service.prsv2.common.PlaybackSettings getPlaybackSettings() {
            return mPlaybackSettings;
        }

        /**
         * Ad-related block of the request; only the DAI marker is required, while the advertising
         * ID and the GDPR block may be null.
         */
        static class Ads {
            private final String mAdvertisingId;

            private final boolean mOptOutAdTracking;

            private final String mSupportsDai;

            private final GDPR mGDPR;

            Ads(
                    @Nullable final String advertisingId,
                    final boolean optOutAdTracking,
                    @Nonnull final String supportsDai,
                    @Nullable final EPrivacyConsentData mEPrivacyConsent) {
                mAdvertisingId = advertisingId;
                mOptOutAdTracking = optOutAdTracking;
                mSupportsDai = checkNotNull(supportsDai, "supportsDai");

                // No consent data means no gdpr block at all.
                if (mEPrivacyConsent == null) {
                    mGDPR = null;
                } else {
                    // When neither vendor list is present, GDPR carries only the enabled flag and
                    // no consent map. When at least one is present, both are put into the map, so
                    // one of them may still be null there.
                    if (mEPrivacyConsent.getEPrivacyConsentAVL() == null
                            && mEPrivacyConsent.getEPrivacyConsentGVL() == null) {
                        mGDPR = new GDPR(mEPrivacyConsent.getIsGDPREnabled(), null);
                    } else {
                        mGDPR =
                                new GDPR(
                                        mEPrivacyConsent.getIsGDPREnabled(),
                                        new GDPR.ConsentMap(
                                                mEPrivacyConsent.getEPrivacyConsentAVL(),
                                                mEPrivacyConsent.getEPrivacyConsentGVL()));
                    }
                }
            }

            @JsonProperty("advertisingId")
            @Nullable
            public String getAdvertisingId() {
                return mAdvertisingId;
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
            public GDPR getGDPR() {
                return mGDPR;
            }
        }

        /**
         * Mutable helper; setters may be called in any order, and a repeated call overwrites the
         * earlier value.
         */
        static class Builder {
            private Ads mAds;

            private LivePlaybackUrlsDevice mDevice;

            private String mCapVideoDefinition;

            private String mLanguageFeature;

            private String mHeuristicProfile;

            private com.amazon.avod.media.service.prsv2.common.PlaybackSettings mPlaybackSettings;

            @Nonnull
            Builder ads(
                    @Nullable final String advertisingId,
                    final boolean optOutAdTracking,
                    @Nonnull final String supportsDai,
                    @Nullable final EPrivacyConsentData mEPrivacyConsent) {
                // Ads is constructed right away, so a null supportsDai fails here rather than at
                // build().
                mAds = new Ads(advertisingId, optOutAdTracking, supportsDai, mEPrivacyConsent);
                return this;
            }

            @Nonnull
            Builder device(@Nonnull final LivePlaybackUrlsDevice device) {
                mDevice = checkNotNull(device, "device");
                return this;
            }

            @Nonnull
            Builder capVideoDefinition(@Nonnull final String capVideoDefinition) {
                mCapVideoDefinition = checkNotNull(capVideoDefinition, "capVideoDefinition");
                return this;
            }

            @Nonnull
            Builder languageFeature(@Nonnull final String languageFeature) {
                mLanguageFeature = checkNotNull(languageFeature, "languageFeature");
                return this;
            }

            /**
             * Unlike the constructor, this setter rejects null; to send no settings, leave it
             * uncalled.
             */
            @Nonnull
            Builder playbackSettings(
                    @Nonnull final com.amazon.avod.media.service.prsv2.common.PlaybackSettings playbackSettings) {
                mPlaybackSettings = checkNotNull(playbackSettings, "playbackSettings");
                return this;
            }

            @Nonnull
            LivePlaybackUrlsParams build() {
                return new LivePlaybackUrlsParams(
                        mAds, mDevice, mCapVideoDefinition, mLanguageFeature, mPlaybackSettings);
            }
        }
    }
}
