/*
 * Builds the request parameters for a VOD playback-URLs call. The constructor packs the renderer,
 * content, title, consumption and audio inputs into a PlaybackUrlsCommonParams and keeps the
 * client parameters and privacy consent. create() then fills the nested Builder with device, ads,
 * customization and settings sections. It reads from a deep copy of the client parameters, and it
 * sets the accepted-creative-API value on that copy before it derives the device section. The
 * nested VodPlaybackUrlsParams and Ads types expose their fields through Jackson-annotated
 * getters, whose property names make up the serialized request.
 */
package com.amazon.avod.media.service.prsv2.vod;

import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.service.prsv2.ParamsCreatorUtils;
import com.amazon.avod.media.service.prsv2.PlaybackUrlsCommonParams;
import com.amazon.avod.media.service.prsv2.common.DesiredAudioTracks;
import com.amazon.avod.media.service.prsv2.common.GDPR;
import com.amazon.avod.media.service.prsv2.common.PlaybackCustomizations;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.prs.ClientResourcesAndParams;
import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.ClientPlaybackParametersData;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VodPlaybackUrlsParamsCreator implements ResourceParamsCreator {

  private final PlaybackUrlsCommonParams mPlaybackUrlsCommonParams;
  private final PlaybackSettings mPlaybackSettings;
  @Nonnull
  private final EPrivacyConsentData mEPrivacyConsent;
  private final ClientPlaybackParameters mClientPlaybackParameters;

  public VodPlaybackUrlsParamsCreator(@Nonnull final RendererScheme rendererScheme,
      @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
      @Nullable final PlaybackSettings playbackSettings,
      @Nonnull final ContentType contentType,
      @Nonnull final String titleId,
      @Nonnull final ConsumptionType consumptionType,
      @Nullable final DesiredAudioTracks desiredAudioTracks,
      @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
      final boolean suppressErrors,
      final boolean allowFragmentStreaming,
      @Nonnull final EPrivacyConsentData ePrivacyConsent) {
    mPlaybackSettings = playbackSettings;
    // Built once per creator, so every create() call reads the device, customizations and settings
    // from this same instance.
    mPlaybackUrlsCommonParams = new PlaybackUrlsCommonParams(playbackSupportEvaluator, rendererScheme, contentType, titleId,
        false, suppressErrors, allowFragmentStreaming, consumptionType, desiredAudioTracks, clientPlaybackParameters);
    // Fails fast with NullPointerException. create() later casts this value to
    // ClientPlaybackParametersData, so any other implementation throws ClassCastException there.
    mClientPlaybackParameters = Preconditions.checkNotNull(clientPlaybackParameters);
    mEPrivacyConsent = Preconditions.checkNotNull(ePrivacyConsent, "ePrivacyConsent");
  }

  @Override
  public VodPlaybackUrlsParams create() {
    final VodPlaybackUrlsParams.Builder paramsBuilder = new VodPlaybackUrlsParams.Builder();
    // Overrides are written to this copy, not to mClientPlaybackParameters.
    final ClientPlaybackParameters clientPlaybackParametersCopy =
        ((ClientPlaybackParametersData) mClientPlaybackParameters).deepCopy();

    // If a test ACA v1 value exists, use it as the ACA value as well; otherwise overwrite ACA to "".
    final String testACAV1 = clientPlaybackParametersCopy.getParam("acceptedCreativeApisPrsV1");
    // Either branch replaces any earlier acceptedCreativeApis value on the copy. For example, an
    // acceptedCreativeApisPrsV1 of "x" makes acceptedCreativeApis "x". With no
    // acceptedCreativeApisPrsV1 it becomes "".
    if (testACAV1 != null) {
      clientPlaybackParametersCopy.setParam("acceptedCreativeApis", testACAV1);
    } else {
      clientPlaybackParametersCopy.setParam("acceptedCreativeApis", "");
    }

    // This must run after the override above, because the list is parsed from the copy and feeds
    // the device section.
    final ImmutableList<Integer> acceptedCreativeApis = ParamsCreatorUtils.getAcceptedCreativeApis(clientPlaybackParametersCopy);
    paramsBuilder.device(mPlaybackUrlsCommonParams.getDeviceForVod(acceptedCreativeApis));

    // ads
    final AdvertisingIdCollector.AdvertisingInfo advertisingInfo = ClientResourcesAndParams.getAdvertisingInfo();
    final String appBundleId = clientPlaybackParametersCopy.getParam("appBundleId");
    final String appStoreUrl = clientPlaybackParametersCopy.getParam("appStoreUrl");

      // The ads section is always added. A missing appBundleId or appStoreUrl parameter is passed
      // through as null rather than being omitted.
      paramsBuilder.ads(new VodPlaybackUrlsParams.Ads(
          advertisingInfo.getAdId(),
          appBundleId,
          appStoreUrl,
          advertisingInfo.isOptOut(),
          mEPrivacyConsent));

    paramsBuilder.playbackCustomization(mPlaybackUrlsCommonParams.getPlaybackCustomizations());
    paramsBuilder.playbackSettings(mPlaybackUrlsCommonParams.getPlaybackSettings());
    // build() requires ads and device to be non-null, and both were set above, so it succeeds
    // here.
    return paramsBuilder.build();
  }

  /**
   * Serializable request body. The constructor requires ads and device, while playback settings
   * and customizations may be null.
   */
  static class VodPlaybackUrlsParams implements ResourceParams {
    private final Ads mAds;
    private final VodPlaybackUrlsDevice mDevice;
    @Nullable
    private final com.amazon.avod.media.service.prsv2.common.PlaybackSettings mPlaybackSettings;

    private final PlaybackCustomizations mPlaybackCustomizations;

    private VodPlaybackUrlsParams(@Nonnull final Ads ads,
        @Nullable final com.amazon.avod.media.service.prsv2.common.PlaybackSettings playbackSettings,
        @Nonnull final VodPlaybackUrlsDevice device,
        @Nullable final PlaybackCustomizations playbackCustomizations) {
      mAds = Preconditions.checkNotNull(ads, "ads");
      mPlaybackSettings = playbackSettings;
      mDevice = Preconditions.checkNotNull(device, "device");
      mPlaybackCustomizations = playbackCustomizations;
    }

    @JsonProperty("ads")
    @Nonnull
    public Ads getAds() {
      return mAds;
    }

    @JsonProperty("device")
    @Nonnull
    public VodPlaybackUrlsDevice getDevice() {
      return mDevice;
    }

    @JsonProperty("playbackSettingsRequest")
    @Nullable
    public com.amazon.avod.media.service.prsv2.common.PlaybackSettings getPlaybackSettings() {
      return mPlaybackSettings;
    }

    @JsonProperty("playbackCustomizations")
    @Nullable
    public PlaybackCustomizations getPlaybackCustomizations() {
      return mPlaybackCustomizations;
    }

    static class Ads {
      private final String mAdvertisingId;
      private final String mAppBundle;
      private final String mAppStoreUrl;
      private final boolean mOptOutOfAdTracking;
      private final GDPR mGDPR;

      /**
       * The advertising id, bundle and store URL are stored as given, and only the consent data is
       * transformed into a GDPR object.
       */
      Ads(@Nullable final String advertisingId, @Nullable final String appBundle, @Nullable final String appStoreUrl, final boolean optOutOfAdTracking, @Nullable final EPrivacyConsentData ePrivacyConsent) {
        mAdvertisingId = advertisingId;
        mAppBundle = appBundle;
        mAppStoreUrl = appStoreUrl;
        mOptOutOfAdTracking = optOutOfAdTracking;
        // There are three cases. No consent object gives no gdpr field. Consent with neither AVL
        // nor GVL gives a GDPR holding only the enabled flag. Otherwise it gets a ConsentMap, even
        // if only one of AVL or GVL is non-null.
        if (ePrivacyConsent == null) {
          mGDPR = null;
        } else if (ePrivacyConsent.getEPrivacyConsentAVL() == null && ePrivacyConsent.getEPrivacyConsentGVL() == null) {
          mGDPR = new GDPR(ePrivacyConsent.getIsGDPREnabled(), null);
        } else {
          mGDPR = new GDPR(ePrivacyConsent.getIsGDPREnabled(), new GDPR.ConsentMap(ePrivacyConsent.getEPrivacyConsentAVL(), ePrivacyConsent.getEPrivacyConsentGVL()));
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

      @JsonProperty("optOutOfAdTracking")
      public boolean isOptOutOfAdTracking() {
        return mOptOutOfAdTracking;
      }

      @JsonProperty("gdpr")
      @Nullable
      public GDPR getGDPR() {
        return mGDPR;
      }
    }

    /**
     * Setters for ads and device reject null at once. Fields left unset are only caught when
     * build() passes them to the VodPlaybackUrlsParams constructor, which checks ads and device.
     */
    static class Builder {
      private Ads mAds;
      private @Nullable com.amazon.avod.media.service.prsv2.common.PlaybackSettings mPlaybackSettings;
      private @Nullable String mHeuristicProfile;
      private VodPlaybackUrlsDevice mDevice;
      private @Nullable PlaybackCustomizations mPlaybackCustomizations;

      @Nonnull
      Builder ads(@Nonnull final Ads ads) {
        mAds = Preconditions.checkNotNull(ads, "ads");
        return this;
      }

      @Nonnull
      Builder device(@Nonnull final VodPlaybackUrlsDevice device) {
        mDevice = Preconditions.checkNotNull(device, "device");
        return this;
      }

      @Nonnull
      Builder playbackSettings(@Nullable final com.amazon.avod.media.service.prsv2.common.PlaybackSettings playbackSettings) {
        mPlaybackSettings = playbackSettings;
        return this;
      }

      /**
       * Optional
       */
      @Nullable
      Builder playbackCustomization(@Nonnull final PlaybackCustomizations playbackCustomizations) {
        mPlaybackCustomizations = playbackCustomizations;
        return this;
      }

      @Nonnull
      VodPlaybackUrlsParams build() {
        return new VodPlaybackUrlsParams(mAds, mPlaybackSettings, mDevice, mPlaybackCustomizations);
      }
    }
  }
}
