/*
 * Holds the server-tunable settings for interactive ads during live events: enable switches,
 * metric-reporting flags, timing values and the Surface-X template fetch settings. Each setting is
 * a ConfigurationValue created once in the private constructor with a default constant, and all
 * but two are marked SERVER; getters read the current value on every call. One eager singleton is
 * created when the class loads. Enablement is more than a plain read: isIvaLiveEventEnabled ORs a
 * server flag, a weblab treatment, a beta-build check and a test-group override, while
 * shouldTerminateIvaOnFlushMetadata consults a weblab directly with no config flag in front.
 */
package com.amazon.avod.playback.config;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.tos.PlaybackOverrideGroup;
import com.amazon.avod.util.BetaConfigProvider;

public class IvaLiveEventConfig extends MediaConfigBase {
  /**
   * Millisecond defaults as the names give them; each is only a fallback, replaced by whatever the
   * config source supplies for its key.
   */
  private static final long PREMATURE_END_AD_TIME_IN_MILLISECONDS = 3000;
  private static final long MINIMUM_AD_TIME_TO_INTERACT_IN_MILLISECONDS = 7000;
  private static final long FEEDBACK_TOAST_DELAY_IN_MILLISECONDS = 3000;
  private static final long AD_ANIMATION_DURATION_IN_MILLISECONDS = 6000;
  private static final long SFX_TOAST_DURATION_IN_MILLISECONDS = 6000;
  /**
   * Ad metadata expiry is given in seconds, not milliseconds like its neighbours: 3600 seconds is
   * one hour.
   */
  private static final long AD_METADATA_EXPIRE_TIME_IN_SECONDS = 3600;
  /**
   * Default endpoint for the Surface-X template bundle, returned by getLiveSOSDefaultUrl unless
   * the iva_liveSOSDefaultUrl key overrides it.
   */
  private static final String DEFAULT_SOS_URL = "https://cdn.templates-orchestrator.example/v1/live/getSurfaceTemplatesBundle";
  private static final int DEFAULT_SFX_AD_CACHE_SIZE = 50;
  private static final long SFX_DEFAULT_AD_START_TIME = 1500;
  private static final long SFX_DEFAULT_PREMATURE_AD_END_TIME = 3000;
  private static final String DEFAULT_DEVICE_TYPE = "1P";
  private static final Long DEFAULT_END_OFFSET = 750L;
  /**
   * Default pause before refetching, read through getRefetchOnFailDelay;
   * DEFAULT_SFX_REFETCH_ATTEMPTS below is the default read through maxRefetchAttempts.
   */
  private static final Long IVA_LIVE_DEFAULT_REFETCH_DELAY = 30000L;
  private static final int DEFAULT_SFX_REFETCH_ATTEMPTS = 5;

  /**
   * These four switches are never read alone; isIvaLiveEventEnabled ORs them, so setting
   * mIsIvaLiveEventEnabled to false does not by itself turn the feature off.
   */
  private final ConfigurationValue<Boolean> mIsIvaLiveEventEnabled;
  private final ConfigurationValue<Boolean> mIsIvaLiveEventEnabledInBeta;
  private final ConfigurationValue<Boolean> mShouldEnableIvaLiveEventWeblab;
  private final ConfigurationValue<Boolean> mIsIvaLiveEventTosOverrideEnabled;

  private final ConfigurationValue<Boolean> mReportIvaEventsToPmet;
  private final ConfigurationValue<Boolean> mReportIvaEventsToREX;
  private final ConfigurationValue<Boolean> mReportIvaEventsToAloysius;

  private final ConfigurationValue<Long> mFeedbackToastDelayInMilliseconds;
  private final ConfigurationValue<Long> mIvaLiveEventAdMetadataExpireTimeInSeconds;
  private final ConfigurationValue<Long> mIvaLiveEventPrematureEndAdTimeInMilliseconds;
  private final ConfigurationValue<Long> mIvaLiveEventMinimumAdTimeToInteractInMilliseconds;
  private final ConfigurationValue<Long> mIvaLiveEventAdAnimationDurationInMilliseconds;
  private final ConfigurationValue<Long> mIvaLiveEventSfxToastDuration;

  private final ConfigurationValue<Integer> mSfxDefaultCacheSize;
  private final ConfigurationValue<Long> mSfxPrematureAdEndTime;
  private final ConfigurationValue<Long> mSfxAdShowStartTime; // SubscribeAtOffset
  private final ConfigurationValue<Boolean> mSfxEnableLocalization;
  private final ConfigurationValue<Boolean> mSfxEnableFallbackTemplate;
  private final ConfigurationValue<String> mSfxDeviceType;
  private final ConfigurationValue<Long> mSfxEndOffset;
  private final ConfigurationValue<Long> mSfxRefetchDelay;
  private final ConfigurationValue<Integer> mSfxRefetchAttempts;
  private final ConfigurationValue<String> mDefaultLiveSosUrl;

  /**
   * Built eagerly during class initialisation, so every key is registered before the first
   * getInstance call returns.
   */
  private static final IvaLiveEventConfig mInstance = new IvaLiveEventConfig();

  public static IvaLiveEventConfig getInstance() {
    return mInstance;
  }

  /**
   * The feedback toast delay and the TOS override flag use the overload without ConfigType.SERVER;
   * every other value here is marked SERVER.
   */
  private IvaLiveEventConfig() {
    mIsIvaLiveEventEnabled = newBooleanConfigValue("iva_isIvaTNF2024Enabled",
            false, ConfigType.SERVER);

    mIsIvaLiveEventEnabledInBeta = newBooleanConfigValue(
            "iva_isIvaTNF2024EnabledInBeta", true, ConfigType.SERVER);

    mShouldEnableIvaLiveEventWeblab = newBooleanConfigValue(
            "iva_shouldEnableIvaTNF2024Weblab", true, ConfigType.SERVER);

    mIsIvaLiveEventTosOverrideEnabled = newBooleanConfigValue(
            "iva_isIvaTNF2024TosOverrideEnabled", true);

    mReportIvaEventsToPmet = newBooleanConfigValue("iva_reportIvaEventsToPmet",
            true, ConfigType.SERVER);

    mReportIvaEventsToREX = newBooleanConfigValue("iva_reportIvaEventsToREX",
            true, ConfigType.SERVER);

    mReportIvaEventsToAloysius = newBooleanConfigValue("iva_reportIvaEventsToAloysius",
            true, ConfigType.SERVER);

    mFeedbackToastDelayInMilliseconds = newLongConfigValue("iva_feedbackToastDelayInMilliseconds",
        FEEDBACK_TOAST_DELAY_IN_MILLISECONDS);

    mIvaLiveEventAdMetadataExpireTimeInSeconds = newLongConfigValue(
            "iva_liveEventAdMetadataExpireTimeInSeconds", AD_METADATA_EXPIRE_TIME_IN_SECONDS, ConfigType.SERVER);

    mIvaLiveEventPrematureEndAdTimeInMilliseconds = newLongConfigValue(
            "iva_liveEventPrematureEndAdTimeInMilliseconds", PREMATURE_END_AD_TIME_IN_MILLISECONDS, ConfigType.SERVER);

    mIvaLiveEventMinimumAdTimeToInteractInMilliseconds = newLongConfigValue(
            "iva_liveEventMinimumAdTimeToInteractInMilliseconds", MINIMUM_AD_TIME_TO_INTERACT_IN_MILLISECONDS, ConfigType.SERVER);

    mIvaLiveEventAdAnimationDurationInMilliseconds = newLongConfigValue(
            "iva_liveEventAdAnimationDurationInMilliseconds", AD_ANIMATION_DURATION_IN_MILLISECONDS, ConfigType.SERVER);

    mIvaLiveEventSfxToastDuration = newLongConfigValue(
            "iva_liveEventSfxToastDuration", SFX_TOAST_DURATION_IN_MILLISECONDS, ConfigType.SERVER);

    mDefaultLiveSosUrl = newStringConfigValue(
            "iva_liveSOSDefaultUrl", DEFAULT_SOS_URL, ConfigType.SERVER);

    mSfxDefaultCacheSize = newIntConfigValue(
            "iva_liveSOSDefaultCacheSize", DEFAULT_SFX_AD_CACHE_SIZE, ConfigType.SERVER);

    mSfxPrematureAdEndTime = newLongConfigValue(
            "iva_liveSOSPrematureAdEndTime", SFX_DEFAULT_PREMATURE_AD_END_TIME, ConfigType.SERVER);

    mSfxAdShowStartTime = newLongConfigValue(
            "iva_liveSOSAdStartTime", SFX_DEFAULT_AD_START_TIME, ConfigType.SERVER);

    mSfxEnableLocalization = newBooleanConfigValue(
            "iva_liveEnableLocalization", true, ConfigType.SERVER);

    mSfxEnableFallbackTemplate = newBooleanConfigValue(
            "iva_sfxShouldUseFallbackTemplateForLive", false, ConfigType.SERVER);

    mSfxDeviceType = newStringConfigValue(
            "iva_sfxDeviceType", DEFAULT_DEVICE_TYPE, ConfigType.SERVER);

    mSfxEndOffset = newLongConfigValue(
            "iva_sfxAdEndOffset", DEFAULT_END_OFFSET, ConfigType.SERVER);

    mSfxRefetchDelay = newLongConfigValue(
            "iva_sfxRefetchDelay", IVA_LIVE_DEFAULT_REFETCH_DELAY, ConfigType.SERVER);

    mSfxRefetchAttempts = newIntConfigValue("iva_sfxMaxRefetchAttempts",
            DEFAULT_SFX_REFETCH_ATTEMPTS, ConfigType.SERVER);
  }

  public boolean shouldReportToPmet() {
    return mReportIvaEventsToPmet.getValue();
  }

  public boolean shouldReportToREX() {
    return mReportIvaEventsToREX.getValue();
  }

  public boolean shouldReportToAloysius() {
    return mReportIvaEventsToAloysius.getValue();
  }

  public long getAdMetadataExpireTimeInSeconds() {
    return mIvaLiveEventAdMetadataExpireTimeInSeconds.getValue();
  }

  public Long getPrematureEndAdTimeInMilliseconds() {
    return mIvaLiveEventPrematureEndAdTimeInMilliseconds.getValue();
  }

  public Long getMinimumAdTimeToInteractInMilliseconds() {
    return mIvaLiveEventMinimumAdTimeToInteractInMilliseconds.getValue();
  }

  /**
   * Short-circuits left to right, so the weblab is only looked up when the server flag is false,
   * and the beta and test-group checks run only after that. With the defaults (server flag false;
   * weblab gate, beta flag and override flag true), a beta build turns the feature on even when
   * the weblab is absent or not T1.
   */
  public boolean isIvaLiveEventEnabled() {
    return mIsIvaLiveEventEnabled.getValue()
            || isIvaLiveEventEnabledByWebLab()
            || isIvaLiveEventEnabledInBeta()
            || isIvaLiveEventTosOverrideEnabled();
  }

  /**
   * Returns false without looking up the weblab when the gate is off. When it is on, a missing
   * weblab also gives false, and only treatment T1 counts, so C or T2 and above leave this check
   * false.
   */
  private boolean isIvaLiveEventEnabledByWebLab() {
    if (mShouldEnableIvaLiveEventWeblab.getValue()) {
      final MobileWeblab IVATNF2024FeatureSwitchWeblab = PlaybackWeblabs
              .getPlaybackWeblabs().get("INTERACTIVE_VIDEO_ADS_TNF_2024_FEATURE_SWITCH_971628");
      return (null != IVATNF2024FeatureSwitchWeblab
              && IVATNF2024FeatureSwitchWeblab.getCurrentTreatment().equals(WeblabTreatment.T1));
    }

    return false;
  }

  /**
   * Needs both the server flag and a beta build; the flag defaults to true, so this acts as a
   * beta-build check unless the server turns it off.
   */
  private boolean isIvaLiveEventEnabledInBeta() {
    return mIsIvaLiveEventEnabledInBeta.getValue() &&
           BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
  }

  /**
   * Needs the local flag (default true) and membership in the TNF_BETA override group, checked
   * through the inherited isCustomerInTestGroup.
   */
  private boolean isIvaLiveEventTosOverrideEnabled() {
    return mIsIvaLiveEventTosOverrideEnabled.getValue() &&
           isCustomerInTestGroup(PlaybackOverrideGroup.TNF_BETA);
  }

  public long getFeedbackToastDelay() {
    return mFeedbackToastDelayInMilliseconds.getValue();
  }

  /**
   * Returns the configured ad animation duration, default 6000 ms.
   */
  public long getIvaAnimationWaitingTime() {
    return mIvaLiveEventAdAnimationDurationInMilliseconds.getValue();
  }

  public long getSfxToastDurationInMilliseconds() {
    return mIvaLiveEventSfxToastDuration.getValue();
  }

  public String getLiveSOSDefaultUrl() {
    return mDefaultLiveSosUrl.getValue();
  }

  public Integer getSFXDefaultCacheSize() {
    return mSfxDefaultCacheSize.getValue();
  }

  public Long getSfxPrematureAdEndTime() {
    return mSfxPrematureAdEndTime.getValue();
  }

  public Long getSfxAdStartTime() {
    return mSfxAdShowStartTime.getValue();
  }

  public Boolean isIvaLiveLocalizationEnabled() {
    return mSfxEnableLocalization.getValue();
  }

  public String getSfxDeviceType() {
    return mSfxDeviceType.getValue();
  }

  public Long getDefaultEndOffset() {
    return mSfxEndOffset.getValue();
  }

  public Long getRefetchOnFailDelay() {
    return mSfxRefetchDelay.getValue();
  }

  public Integer maxRefetchAttempts() {
    return mSfxRefetchAttempts.getValue();
  }

  /**
   * Looked up on every call, with no config flag in front. trigger() runs before the treatment is
   * read; only T1 returns true, and a missing weblab returns false rather than null.
   */
  public Boolean shouldTerminateIvaOnFlushMetadata() {
    final MobileWeblab pvAdsSyeIvaCleanupWeblab = PlaybackWeblabs
        .getPlaybackWeblabs().get("PV_ADS_SYE_FLUSH_IVA_METADATA_1328788");

    if (pvAdsSyeIvaCleanupWeblab != null) {
      pvAdsSyeIvaCleanupWeblab.trigger();
      return pvAdsSyeIvaCleanupWeblab.getCurrentTreatment() == WeblabTreatment.T1;
    } else {
      return false;
    }
  }

  /**
   * Default false; reads the iva_sfxShouldUseFallbackTemplateForLive key.
   */
  public Boolean shouldUseFallbackTemplateForLive() {
    return mSfxEnableFallbackTemplate.getValue();
  }
}
