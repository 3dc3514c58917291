/*
 * Reads server-controlled pause-ads settings and turns them into feature gates and tuning values
 * for playback. One eagerly built shared instance holds a ConfigurationValue per setting, each
 * with its key and default, and every getter calls getValue when invoked. Each feature gate
 * combines a master flag with a weblab treatment check, and the pause-ads and interactive
 * pause-ads gates also accept a beta-build check. Those two gates can also be forced on by a
 * test-group override that ignores the master flag. The remaining getters pass timing, cache size,
 * SOS URL and telemetry switches through unchanged.
 */
package com.amazon.avod.media.ads.internal.pauseads.configurations;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.util.BetaConfigProvider;
import com.amazon.avod.util.PlayerDLog;

/**
 * Server-controlled configuration for pause ads.
 */
public class PauseAdsServerConfig extends MediaConfigBase {
    /**
     * Built when the class loads and returned by getInstance, so every caller reads the same set
     * of configuration values.
     */
    private static final PauseAdsServerConfig mInstance = new PauseAdsServerConfig();

    /**
     * 36000 seconds is ten hours, the time-to-live used when the server sends no value.
     */
    private static final long DEFAULT_TIME_TO_LIVE_IN_SECONDS = 36000;
    private static final long DEFAULT_VALID_IMPRESSION_AFTER_SECONDS = 0;
    /**
     * With the defaults below, a fetch is scheduled 4000 ms after pause and the ad is shown at
     * 5000 ms, one second later, while fetches are at least 7000 ms apart.
     */
    private static final long DEFAULT_MINIMUM_DURATION_BETWEEN_FETCH_IN_MILLISECONDS = 7000;
    private static final long DEFAULT_TIME_TO_SHOW_AD_AFTER_PAUSE_IN_MILLISECONDS = 5000;
    private static final long DEFAULT_TIME_TO_FETCH_AD_AFTER_PAUSE_IN_MILLISECONDS = 4000;
    private static final int PAUSE_ADS_SURFACEX_CACHE_SIZE = 20;
    /**
     * Fallback for the pauseads_sosDefaultUrl key when the server supplies nothing.
     */
    private static final String PAUSE_ADS_DEFAULT_SOS_URL = "https://cdn.orchestration.example/v1/live/getSurfaceTemplatesBundle";
    /**
     * Master switch for pause ads; it defaults to false, so only the test-group override can
     * enable the feature without a server value.
     */
    private final ConfigurationValue<Boolean> mIsPauseAdsEnabled =
            newBooleanConfigValue("pauseads_isPauseAdsEnabled", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsPauseAdsEnabledInBeta =
            newBooleanConfigValue("pauseads_isPauseAdsEnabledInBeta", false, ConfigType.SERVER);
    /**
     * Decides whether the pause-ads weblab is consulted at all; while false, the weblab path in
     * isPauseAdsEnabledByWebLab always returns false.
     */
    private final ConfigurationValue<Boolean> mShouldEnablePauseAdsWeblab =
            newBooleanConfigValue("pauseads_shouldEnablePauseAdsWeblab", false, ConfigType.SERVER);
    /* Feature enabling parameters */
    private final ConfigurationValue<Boolean> mIsPauseAdsTosOverrideEnabled =
            newBooleanConfigValue("pauseads_isTosOverrideEnabled", true);
    /**
     * SurfaceX pause ads have no beta or override path, so this flag and its weblab flag must both
     * be true.
     */
    private final ConfigurationValue<Boolean> mIsSurfaceXPauseAdsEnabled =
            newBooleanConfigValue("pauseads_isSurfaceXPauseAdsEnabled", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldEnableSurfaceXPauseAdsWeblab =
            newBooleanConfigValue("pauseads_shouldEnableSurfaceXPauseAdsWeblab", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mIsSurfaceXLearnMorePauseAdsEnabled =
            newBooleanConfigValue("pauseads_shouldEnableSurfaceXLearnMorePauseAds", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldEnableSurfaceXLearnMorePauseAdsWeblab =
            newBooleanConfigValue(
                    "pauseads_shouldEnableSurfaceXLearnMorePauseAdsWeblab", false, ConfigType.SERVER);

    /**
     * The SOS variant reads the same weblab as plain SurfaceX but in treatment T2, so it is gated
     * independently of the plain SurfaceX flags.
     */
    private final ConfigurationValue<Boolean> mIsSurfaceXPauseAdsWithSOSEnabled =
            newBooleanConfigValue("pauseads_isSurfaceXPauseAdsWithSOSEnabled", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldEnableSurfaceXPauseAdsWithSOSWeblab =
            newBooleanConfigValue("pauseads_shouldEnableSurfaceXPauseAdsWithSOSWeblab", false, ConfigType.SERVER);

        private final ConfigurationValue<Boolean> mIsIPAEnabled =
            newBooleanConfigValue("pauseads_isIPAEnabled", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsIPAEnabledInBeta =
            newBooleanConfigValue("pauseads_isIPAEnabledInBeta", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldEnableIPAWeblab =
            newBooleanConfigValue("pauseads_shouldEnableIPAWeblab", false, ConfigType.SERVER);
    /**
     * Like the pause-ads override, this defaults to true, so a customer in the interactive beta
     * test group gets the feature with no server setting.
     */
    private final ConfigurationValue<Boolean> mIsIPATosOverrideEnabled =
            newBooleanConfigValue("pauseads_isIPATosOverrideEnabled", true);

    /* Reporting PauseAds telemetry parameters */
    private final ConfigurationValue<Boolean> mReportPauseAdsEventsToMinerva =
            newBooleanConfigValue("pauseads_reportPauseAdsEventsToPmet", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mReportPauseAdsEventsToRex =
            newBooleanConfigValue("pauseads_reportPauseAdsEventsToRex", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mReportPauseAdsToAloysius =
            newBooleanConfigValue("pauseads_reportPauseAdsToAloysius", true, ConfigType.SERVER);
    /* Pause Ads configuration parameters */
    private final ConfigurationValue<Long> mTimeToLiveInSeconds =
            newLongConfigValue("pauseads_timeToLiveInMilliseconds", DEFAULT_TIME_TO_LIVE_IN_SECONDS, ConfigType.SERVER);
    /**
     * The default of 0 seconds applies when the server sends no value.
     */
    private final ConfigurationValue<Long> mValidImpressionAfterSeconds =
            newLongConfigValue("pauseads_validImpressionAfterSeconds", DEFAULT_VALID_IMPRESSION_AFTER_SECONDS, ConfigType.SERVER);
    private final ConfigurationValue<Long> mShowAdAfterPauseInMilliseconds =
            newLongConfigValue("pauseads_showAdAfterPauseInMilliseconds", DEFAULT_TIME_TO_SHOW_AD_AFTER_PAUSE_IN_MILLISECONDS, ConfigType.SERVER);
    private final ConfigurationValue<Long> mFetchAdAfterPauseInMilliseconds =
            newLongConfigValue("pauseads_fetchAdAfterPauseInMilliseconds", DEFAULT_TIME_TO_FETCH_AD_AFTER_PAUSE_IN_MILLISECONDS, ConfigType.SERVER);
    private final ConfigurationValue<Long> mMinimumDurationBetweenFetchInMilliseconds =
            newLongConfigValue("pauseads_minDurationBetweenFetchInMilliseconds", DEFAULT_MINIMUM_DURATION_BETWEEN_FETCH_IN_MILLISECONDS, ConfigType.SERVER);
    private final ConfigurationValue<String> mPauseAdsSOSUrl =
            newStringConfigValue("pauseads_sosDefaultUrl",
                    PAUSE_ADS_DEFAULT_SOS_URL, ConfigType.SERVER);
    /* SurfaceX configuration parameters */
    private final ConfigurationValue<Integer> mPauseAdsSurfaceXCacheSize =
            newIntConfigValue("pauseads_surfacexCacheSize", PAUSE_ADS_SURFACEX_CACHE_SIZE, ConfigType.SERVER);

    /**
     * This key starts with pauseAds_ using a capital A, unlike the other keys here, so server
     * payloads must use exactly that spelling.
     */
    private final ConfigurationValue<Boolean> mPauseAdsUseTerritoryConfig =
            newBooleanConfigValue("pauseAds_useTerritoryConfig", false, ConfigType.SERVER);

    public static PauseAdsServerConfig getInstance() {
        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the configuration.
     */
    private PauseAdsServerConfig() {}

    public boolean isPauseAdsEnabled() {
        // The override stands apart from the master flag: with mIsPauseAdsEnabled false but the
        // override flag true and the customer in PAUSE_ADS_BETA, the result is true. With the
        // master flag true, either the weblab or the beta check is enough.
        return (mIsPauseAdsEnabled.getValue() && (isPauseAdsEnabledByWebLab() || isPauseAdsEnabledInBeta()))
                || isPauseAdsTosOverrideEnabled();
    }

    private boolean isPauseAdsEnabledByWebLab() {
        if (mShouldEnablePauseAdsWeblab.getValue()) {
            // A missing weblab yields null; the null check below short-circuits before
            // getCurrentTreatment, so an unknown weblab means disabled rather than an exception.
            final MobileWeblab weblab = PlaybackWeblabs.getPlaybackWeblabs().get("AD_CX_PAUSE_ADS_LAUNCH_732053");
            return (weblab != null && weblab.getCurrentTreatment().equals(WeblabTreatment.T1));
        }
        return false;
    }

    private boolean isPauseAdsEnabledInBeta() {
        // Both conditions are required, so the server beta flag has no effect on non-beta builds.
        return mIsPauseAdsEnabledInBeta.getValue() && BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
    }

    public boolean shouldReportToMinerva() {
        return mReportPauseAdsEventsToMinerva.getValue();
    }

    public boolean shouldReportToRex() {
        return mReportPauseAdsEventsToRex.getValue();
    }

    public boolean shouldReportToAloysius() {
        return mReportPauseAdsToAloysius.getValue();
    }

    public long getPauseAdsTimeToLiveInSeconds() {
        return mTimeToLiveInSeconds.getValue();
    }

    public long getPauseAdsValidImpressionAfterSeconds() {
        return mValidImpressionAfterSeconds.getValue();
    }

    public long getPauseAdsShowAdAfterPauseInMilliseconds() {
        return mShowAdAfterPauseInMilliseconds.getValue();
    }

    public long getPauseAdsFetchAdAfterPauseInMilliseconds() {
        return mFetchAdAfterPauseInMilliseconds.getValue();
    }

    public long getPauseAdsMinimumDurationBetweenFetchInMilliseconds() {
        return mMinimumDurationBetweenFetchInMilliseconds.getValue();
    }

    private boolean isPauseAdsTosOverrideEnabled() {
        // Combines the override flag with the customer's membership in the PAUSE_ADS_BETA test
        // group; either one false disables the override.
        return mIsPauseAdsTosOverrideEnabled.getValue()
                && isCustomerInTestGroup(PauseAdsBetaGroup.PAUSE_ADS_BETA);
    }

    public boolean isSurfaceXPauseAdsEnabled() {
        // Both must hold; the weblab lookup is skipped when the config flag is false.
        return mIsSurfaceXPauseAdsEnabled.getValue() && isSurfaceXPauseAdsEnabledByWebLab();
    }

    public boolean isSurfaceXPauseAdsEnabledWithSOS() {
        return mIsSurfaceXPauseAdsWithSOSEnabled.getValue() && isSurfaceXPauseAdsEnabledWithSOSByWebLab();
    }

    public boolean isSurfaceXPauseAdsLearnMoreEnabled() {
        // Both values are computed before combining so that each is logged. As a result, the
        // weblab lookup runs even when the config flag is false, unlike the short-circuiting gates
        // above.
        final boolean configEnabled = mIsSurfaceXLearnMorePauseAdsEnabled.getValue();
        final boolean weblabEnabled = isSurfaceXLearnMorePauseAdsEnabledByWebLab();
        final boolean result = configEnabled && weblabEnabled;

        PlayerDLog.logf("PauseAdsServerConfig: isSurfaceXPauseAdsLearnMoreEnabled - config: " +
                configEnabled + ", weblab: " + weblabEnabled + ", result: " + result);
        return result;
    }

    private boolean isSurfaceXPauseAdsEnabledByWebLab() {
        if (mShouldEnableSurfaceXPauseAdsWeblab.getValue()) {
            final MobileWeblab weblab =
                    PlaybackWeblabs.getPlaybackWeblabs().get("PV_ADS_SURFACE_X_LAUNCH_1173804");
            // Only treatment T1 enables plain SurfaceX; a customer whose current treatment is T2
            // on this weblab gets the SOS variant instead, so the two weblab checks never both
            // return true for one treatment.
            return (weblab != null && weblab.getCurrentTreatment().equals(WeblabTreatment.T1));
        }
        return false;
    }

    private boolean isSurfaceXPauseAdsEnabledWithSOSByWebLab() {
        if (mShouldEnableSurfaceXPauseAdsWithSOSWeblab.getValue()) {
            final MobileWeblab weblab =
                    PlaybackWeblabs.getPlaybackWeblabs().get("PV_ADS_SURFACE_X_LAUNCH_1173804");
            // T2 on the shared SurfaceX weblab selects the SOS path, keeping it exclusive with the
            // T1 check in isSurfaceXPauseAdsEnabledByWebLab.
            return (weblab != null && weblab.getCurrentTreatment().equals(WeblabTreatment.T2));
        }
        return false;
    }

    private boolean isSurfaceXLearnMorePauseAdsEnabledByWebLab() {
        final boolean shouldEnableWeblab = mShouldEnableSurfaceXLearnMorePauseAdsWeblab.getValue();
        PlayerDLog.logf("PauseAdsServerConfig: shouldEnableWeblab: " + shouldEnableWeblab);
        
        // Starts false, so a disabled weblab flag or a missing weblab both return false.
        boolean result = false;
        if (shouldEnableWeblab) {
            final MobileWeblab weblab =
                    PlaybackWeblabs.getPlaybackWeblabs().get("PV_ADS_1P_SURFACE_X_LEARN_MORE_1309025");
            final boolean weblabExists = (weblab != null);
            // Treatment stays null when the weblab is absent and is captured only for the log line
            // below.
            final WeblabTreatment treatment = weblabExists ? weblab.getCurrentTreatment() : null;
            final boolean isT1 = weblabExists && weblab.getCurrentTreatment().equals(WeblabTreatment.T1);
            
            result = isT1;
            PlayerDLog.logf("PauseAdsServerConfig: weblab exists: " + weblabExists + ", treatment: " + treatment + ", isT1: " + isT1);
        }
        return result;
    }

    public boolean isIPAEnabled() {
        // Same structure as isPauseAdsEnabled, but with the interactive flags, weblab and test
        // group; the override alone can return true.
        return (mIsIPAEnabled.getValue() && (isIPAEnabledByWebLab() || isIPAEnabledInBeta()))
                || isIPATosOverrideEnabled();
    }

    private boolean isIPAEnabledByWebLab() {
        if (mShouldEnableIPAWeblab.getValue()) {
            final MobileWeblab weblab = PlaybackWeblabs.getPlaybackWeblabs().get("AD_CX_INTERACTIVE_PAUSE_ADS_LAUNCH_1022486");
            return (weblab != null && weblab.getCurrentTreatment().equals(WeblabTreatment.T1));
        }
        return false;
    }

    private boolean isIPAEnabledInBeta() {
        // Requires both the interactive beta flag and a beta build.
        return mIsIPAEnabledInBeta.getValue() && BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
    }

    private boolean isIPATosOverrideEnabled() {
        // Membership in INTERACTIVE_PAUSE_ADS_BETA is checked separately from PAUSE_ADS_BETA, so
        // the two overrides can differ for one customer.
        return mIsIPATosOverrideEnabled.getValue()
                && isCustomerInTestGroup(PauseAdsBetaGroup.INTERACTIVE_PAUSE_ADS_BETA);
    }

    public String getPauseAdsSOSUrl() {
        return mPauseAdsSOSUrl.getValue();
    }

    /**
     * Returns the boxed Integer from the configuration value; the default is 20 when the server
     * sends none.
     */
    public Integer getPauseAdsSurfaceXCacheSize() {
        return mPauseAdsSurfaceXCacheSize.getValue();
    }

    public boolean shouldPauseAdsUseTerritoryConfig() {
        return mPauseAdsUseTerritoryConfig.getValue();
    }
}
