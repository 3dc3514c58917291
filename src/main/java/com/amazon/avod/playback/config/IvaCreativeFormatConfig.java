package com.amazon.avod.playback.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.ads.internal.ivavod.configurations.IvaVODLinearServerConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Configuration for creative/interactivity formats for Interactive Video Ads API:
 * 1. For IVA live it enables new formats supporting Live events
 * 2. For VOD Linear:
 *        a- If PRS SFX Weblab is off -> use PRS V1 weblab (INTERACTIVE_VIDEO_ADS_CREATIVE_FORMAT_SWITCH_FOR_PRS_V1_921089)
 *              and delivers the Legacy creative format identifier for its treatment
 *        b- If PRS SFX Weblab is on -> SFX format (AMZ_IVA_SFX_1_0, or AMZ_IVA_SFX_ONLY if configured) on T1
 *              else use Legacy Weblab treatment.
 */
public class IvaCreativeFormatConfig extends MediaConfigBase {
  public static final String ACCEPTED_CREATIVE_APIS_PRS_V1 = "acceptedCreativeApisPrsV1";

  /**
   * The AcceptedCreativeApi enum consists of legal Accepted-Creative-API enums.
   *
   * Example Accepted-Creative-API strings:
   * 1. Vast (NONE) : Accepted-Creative-API: ""
   * 2. IVA 1001 - iva progress/interactivity:  Accepted-Creative-API: "1001"
   * 3. IVA Simid Loader  1002: Accepted-Creative-API: "1002"
   * 4. IVA 1003 progress/interactivity IDF - friendly iframe: Accepted-Creative-API: "1003",
   * 5. IVA 1004 progress/interactivity IDF JSON creative type - Accepted-Creative-API: "1004"
   * 6. IVA 1006 SFX (Surface-X) - Accepted-Creative-API: "1006"
   * 7. IVA 1004,1006 supporting both IVA, SFX (SurfaceX) - Accepted-Creative-API: "1004,1006"
   * 8. IVA 1006,1004 supporting both IVA, SFX (SurfaceX) for Live Events - Accepted-Creative-API: "1006,1004"
   */
  public static enum AcceptedCreativeApi {
    /**
     * NONE is an empty string, and isAcceptedCreativeApiEnabledForVODLinear treats it as the off
     * state.
     */
    NONE(""),
    AMZ_IVA_1_0("1001"),
    AMZ_IVA_SIMID_1_0("1002"),
    AMZ_IVA_JS_IDF_1_0("1003"),
    AMZ_IVA_JSON_1_0("1004"),
    /** Interactivity covered by Surface-X. */
    AMZ_IVA_SFX_ONLY("1006"),
    /** Includes both IVA 1004 interactivity, and  SFX interactivity */
    AMZ_IVA_SFX_1_0("1004,1006"),
    AMZ_IVA_SFX_1_0_LIVE("1006,1004");

    private final String mApiValue;

    private AcceptedCreativeApi(@Nonnull final String apiValue) {
      mApiValue = Preconditions.checkNotNull(apiValue, "apiValue");
    }

    @Nonnull
    public String getValue() { return mApiValue; }
  }
  
  /**
   * Eagerly built when the class loads, unlike the lazy holders in the other configs.
   */
  private static final IvaCreativeFormatConfig mInstance = new IvaCreativeFormatConfig();

  private final ConfigurationValue<AcceptedCreativeApi> mIvaCreativeFormat = newEnumConfigValue(
      "iva_TNF2024CreativeFormat", AcceptedCreativeApi.AMZ_IVA_JSON_1_0, AcceptedCreativeApi.class);

  /** Identifier of the creative format which should be sent to VOD Linear ADS handler to specify which ads API version device can handle */
  private final ConfigurationValue<AcceptedCreativeApi> mIvaCreativeFormatPrsV1 = newEnumConfigValue(
      "iva_creativeFormatPrsV1", AcceptedCreativeApi.NONE, AcceptedCreativeApi.class);

  private final ConfigurationValue<Boolean> mIsCreativeFormatPrsV1WeblabEnabled = newBooleanConfigValue(
      "iva_shouldEnableCreativeFormatPrsV1Weblab", false);

  private final ConfigurationValue<Boolean> mIsCreativeFormatPrsSFXWeblabEnabled = newBooleanConfigValue(
      "iva_shouldEnableCreativeFormatPrsSFXWeblab", false);

  private final ConfigurationValue<Boolean> mIsCreativeFormatPrsSFXForLiveWeblabEnabled = newBooleanConfigValue(
      "iva_shouldEnableCreativeFormatPrsSFXForLiveWeblab", false);

  private final ConfigurationValue<Boolean> mIsCreativeFormatSfxOnlyForLiveEnabled = newBooleanConfigValue(
          "iva_shouldSendSFXACAOnlyForLive", false);

  /** Boolean to send Only SFX api in the ACA. */
  private final ConfigurationValue<Boolean> mIsCreativeFormatSfxOnlyForVodEnabled = newBooleanConfigValue(
          "iva_shouldSendSFXACAOnlyForVOD", false);

  public static IvaCreativeFormatConfig getInstance() {
    return mInstance;
  }

  private IvaCreativeFormatConfig() {
  }

  /**
   * Get Accepted-Creative-API config for Content stream request. Used only for Live Events.
   * @return AcceptedCreativeApi
   */
  public @Nonnull AcceptedCreativeApi getIvaCreativeFormat() {
    // SurfaceX for Live needs both the local weblab flag and the server-side SurfaceX live switch.
    // If either is off, the configured format is used, which defaults to AMZ_IVA_JSON_1_0.
    if (mIsCreativeFormatPrsSFXForLiveWeblabEnabled.getValue() && IvaVODLinearServerConfig.INSTANCE.isSurfaceXLiveIVAEnabled()) {
      AcceptedCreativeApi ivaCreativeFormat = AcceptedCreativeApi.AMZ_IVA_SFX_1_0_LIVE;
      // SFX-only replaces the combined "1006,1004" pair with "1006" alone.
      if (mIsCreativeFormatSfxOnlyForLiveEnabled.getValue()) {
        ivaCreativeFormat = AcceptedCreativeApi.AMZ_IVA_SFX_ONLY;
      }
      PlayerDLog.logf("IvaCreativeFormatConfig for LIVE SURFACEX - sending %s", ivaCreativeFormat.getValue());
      return ivaCreativeFormat;
    }
    PlayerDLog.logf("IvaCreativeFormatConfig for LIVE - SurfaceX treatment is not T1");
    return mIvaCreativeFormat.getValue();
  }

  /**
   * Get Accepted-Creative-API config for  VOD / Linear. {@link AcceptedCreativeApi}
   * @return AcceptedCreativeApi
   */
  public @Nonnull AcceptedCreativeApi getIvaCreativeFormatForVODLinear() {
    // Decision order: the PRS V1 flag gates everything. A missing V1 weblab, or a missing SFX
    // weblab while the SFX flag is on, skips to the configured value at the end, not to the legacy
    // mapping.
    if (mIsCreativeFormatPrsV1WeblabEnabled.getValue()) {
      final MobileWeblab prsAdsWeblab = PlaybackWeblabs.getPlaybackWeblabs()
          .get("INTERACTIVE_VIDEO_ADS_CREATIVE_FORMAT_SWITCH_FOR_PRS_V1_921089");
      if (null != prsAdsWeblab) {
        // Triggered on every call, before its treatment is read, including on paths that end up
        // using the SFX weblab.
        prsAdsWeblab.trigger();

        // Old PRS Weblab for backward compatibility
        if (!mIsCreativeFormatPrsSFXWeblabEnabled.getValue()) {
          final AcceptedCreativeApi legacyPrsAcaCode = getCreativeFormatPrsV1FromWeblabTreatment(prsAdsWeblab.getCurrentTreatment());
          PlayerDLog.devf("IVA Creative Format PRS ACA code Legacy Weblab Treatment : %s", legacyPrsAcaCode.getValue());
          return legacyPrsAcaCode;
        }

        // Surface-X PoC new PRS weblab
        final MobileWeblab prsAdsSfxWeblab = PlaybackWeblabs.getPlaybackWeblabs()
                .get("PV_ADS_SURFACE_X_1P_IVA_LAUNCH_1209681");
        if (null != prsAdsSfxWeblab) {
          // Triggered only when the SFX flag is on, so with that flag off this weblab is never
          // triggered.
          prsAdsSfxWeblab.trigger();

          // new PRS SFX weblab - only T1 will have PRS SFX
          if (prsAdsSfxWeblab.getCurrentTreatment() == WeblabTreatment.T1) {
            AcceptedCreativeApi iva_api = AcceptedCreativeApi.AMZ_IVA_SFX_1_0;
            if (mIsCreativeFormatSfxOnlyForVodEnabled.getValue()) {
              iva_api = AcceptedCreativeApi.AMZ_IVA_SFX_ONLY;
            }
            PlayerDLog.devf("IVA Creative Format PRS ACA code using SurfaceX Weblab Treatment : %s", iva_api.getValue());
            return iva_api;
          } else {
            // Non-T1 SFX treatments still map the V1 weblab's treatment, not the SFX weblab's.
            final AcceptedCreativeApi legacyPrsAcaCode = getCreativeFormatPrsV1FromWeblabTreatment(prsAdsWeblab.getCurrentTreatment());
            PlayerDLog.devf("IVA Creative Format PRS ACA code Legacy Weblab Treatment : %s", legacyPrsAcaCode.getValue());
            return legacyPrsAcaCode;
          }
        }
      }
    }

    // Reached when the V1 flag is off or a needed weblab lookup returns null. The default NONE
    // disables VOD/Linear creative APIs.
    return mIvaCreativeFormatPrsV1.getValue();
  }

  /**
   * @return true if the Live creative format is AMZ_IVA_JSON_1_0
   */
  public boolean isIvaLiveEventFeatureEnabled() {
    // Exact match only: the SFX live formats return false here, even though "1006,1004" contains
    // 1004.
    return getIvaCreativeFormat() == AcceptedCreativeApi.AMZ_IVA_JSON_1_0;
  }

  /**
   * This is isIvaLiveEventFeatureEnabled, but for syeUrls
   * @return true if the specification has SYE urls and the Live creative format is AMZ_IVA_JS_IDF_1_0
   */
  public boolean isIvaPlaybackFeatureEnabledForLiveSye(final @Nonnull VideoSpecification videoSpecification) {
    // An empty SYE url list short-circuits, so getIvaCreativeFormat and its logging do not run.
    return !videoSpecification.getSyeUrls().isEmpty()
    && getIvaCreativeFormat() == AcceptedCreativeApi.AMZ_IVA_JS_IDF_1_0;
  }

  /**
   * @return true if the VOD / Linear Accepted-Creative-API is anything other than NONE
   */
  public boolean isAcceptedCreativeApiEnabledForVODLinear() {
    // This re-runs the whole VOD/Linear decision, so every call may trigger weblabs.
    return  !AcceptedCreativeApi.NONE.equals(getIvaCreativeFormatForVODLinear());
  }

  /**
   * Converts Old Weblab to ACA codes
   */
  private AcceptedCreativeApi getCreativeFormatPrsV1FromWeblabTreatment(@Nonnull final WeblabTreatment weblabTreatment) {
    // T1 to T4 map to 1001 to 1004 in order. C and any other treatment give NONE.
    switch (weblabTreatment) {
      case C:
        return AcceptedCreativeApi.NONE;
      case T1:
        return AcceptedCreativeApi.AMZ_IVA_1_0;
      case T2:
        return AcceptedCreativeApi.AMZ_IVA_SIMID_1_0;
      case T3:
        return AcceptedCreativeApi.AMZ_IVA_JS_IDF_1_0;
      case T4:
        return AcceptedCreativeApi.AMZ_IVA_JSON_1_0;
      default:
        return AcceptedCreativeApi.NONE;
    }
  }

}
