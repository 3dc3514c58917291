/*
 * Holds the server-tunable settings used when requesting and caching playback resources, and
 * exposes them through one lazily created singleton. Each field binds a config key to a default
 * through MediaConfigBase factory methods, and each getter calls getValue on demand instead of
 * keeping its own copy. Most getters return a single value, sometimes converted from minutes to
 * milliseconds. A few combine several sources: live DAI manifest capabilities follow either a
 * plain flag or a beta-only flag checked against the build, and profile lock needs its FTV flag
 * plus either weblab treatment T1 or the QA override group.
 */
package com.amazon.avod.playbackresource;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.tos.PlaybackOverrideGroup;
import com.amazon.avod.util.BetaConfigProvider;
import com.google.common.base.Optional;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Config values to be used while fetching PRS.
 */
public class PlaybackResourceConfig extends MediaConfigBase {

    /**
     * Default for the live schedule config token when the server supplies no override.
     */
    private static final String DEFAULT_TOKEN = "kindle-player-1";
    /**
     * Shared default TTL for both resource caches; the millis getters turn 10 minutes into 600,000
     * ms.
     */
    private static final long RESOURCE_CACHE_DEFAULT_TTL_MINUTES = 10;

    /**
     * getLiveScheduleConfigToken wraps this value with Optional.fromNullable, so a null stored
     * value comes back as absent rather than throwing.
     */
    private final ConfigurationValue<String> mLiveScheduleConfigToken = newStringConfigValue(
            "playbackResource_liveScheduleConfigToken", DEFAULT_TOKEN, ConfigType.SERVER);
    /**
     * getCacheSize and getPlayerResourcesCacheSize both read this one key, so changing it resizes
     * both.
     */
    private final ConfigurationValue<Integer> mCacheSize = newIntConfigValue(
            "playbackResources_cacheSize", 20, ConfigType.SERVER);
    /**
     * Stored as a minute count and wrapped in TimeConfigurationValue; the getter returns the total
     * minutes as an int, so the 0 default gives 0.
     */
    private final TimeConfigurationValue mLinearRestrictionStartOffset =
            new TimeConfigurationValue(
                    newLongConfigValue("playbackResources_linearRestrictionStartOffsetMinutes", 0L, ConfigType.SERVER),
                    TimeUnit.MINUTES);
    /**
     * The default of 960 minutes equals 16 hours.
     */
    private final TimeConfigurationValue mLinearRestrictionEndOffset =
            new TimeConfigurationValue(
                    newLongConfigValue("playbackResources_linearRestrictionEndOffsetMinutes", 960L, ConfigType.SERVER),
                    TimeUnit.MINUTES);
    /**
     * Kept in minutes here and converted by getCacheToLiveTimeMillis at read time.
     */
    private final ConfigurationValue<Long> mCacheToLiveTimeMinutes = newLongConfigValue(
            "playbackResources_cacheToLiveTimeMinutes",
            RESOURCE_CACHE_DEFAULT_TTL_MINUTES,
            ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsLiveLinearRestrictionEnabled =
            newBooleanConfigValue("playbackResources_isLiveLinearRestrictionEnabled", false, ConfigType.SERVER);
    private final ConfigurationValue<String> mLiveManifestCapabilities =
            newStringConfigValue("playbackResources_liveManifestCapabilities",
                    "live,accumulating,patternTemplate", ConfigType.SERVER);
    /**
     * Enables DAI live manifest capabilities for every build; the public check ORs it with the
     * beta-only flag below.
     */
    private final ConfigurationValue<Boolean> mUseDAILiveManifestCapabilities =
            newBooleanConfigValue("playbackResources_useDaiLiveManifestCapabilities",
                    true, ConfigType.SERVER);
    /**
     * Counts only when BetaConfigProvider reports a beta build, so with this true and the flag
     * above false, release builds still get false.
     */
    private final ConfigurationValue<Boolean> mUseDAILiveManifestCapabilitiesInBeta =
            newBooleanConfigValue("playbackResources_useDaiLiveManifestCapabilitiesInBeta",
                    true, ConfigType.SERVER);
    /**
     * Has the same default as the non-DAI capability list, so the two differ only when the server
     * overrides one of them.
     */
    private final ConfigurationValue<String> mDAILiveManifestCapabilities =
            newStringConfigValue("playbackResources_daiLiveManifestCapabilities",
                    "live,accumulating,patternTemplate", ConfigType.SERVER);
    
    /**
     * A separate key from the playback resource TTL, with the same default, so the player
     * resources cache can be tuned on its own.
     */
    private final ConfigurationValue<Long> mPlayerResourcesCacheToLiveTimeMinutes = newLongConfigValue(
            "playerResources_cacheToLiveTimeMinutes",
            RESOURCE_CACHE_DEFAULT_TTL_MINUTES,
            ConfigType.SERVER);
    /**
     * These append and send switches all default to true, so each request detail stays included
     * unless the server turns it off.
     */
    private final ConfigurationValue<Boolean> mShouldAppendManufacturerInfo = newBooleanConfigValue(
            "playback_shouldAppendManufacturerInfo", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldAppendModelInfo = newBooleanConfigValue(
            "playback_shouldAppendModelInfo", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldAppendChipsetInfo = newBooleanConfigValue(
            "playback_shouldAppendChipsetInfo", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldAppendOSVersionInfo = newBooleanConfigValue(
            "playback_shouldAppendOSVersionInfo", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldSendSupportedDRMKeyScheme = newBooleanConfigValue(
            "playback_shouldSendSupportedDRMKeyScheme", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldAppendPlayerVersionParams = newBooleanConfigValue(
            "playback_shouldAppendPlayerVersionParams", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldRequestPlaybackSettingsInVDSM = newBooleanConfigValue(
            "playback_shouldRequestPlaybackSettingsInVDSM", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldAppendGDPRCookieConsent = newBooleanConfigValue(
            "playback_shouldAppendGDPRCookieConsent", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldAppendAdBundleAndStoreUrl = newBooleanConfigValue(
            "playback_shouldAppendAdBundleAndStoreUrl", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsHandleEntitlementChangeEnabled = newBooleanConfigValue(
            "playback_isHandleEntitlementChangeEnabled_2", true, ConfigType.SERVER);
    /**
     * Master switch for profile lock, default false; when it is false, neither the weblab nor the
     * QA override is consulted.
     */
    private final ConfigurationValue<Boolean> mIsPvProfileLockEnabledOnFtv = newBooleanConfigValue(
            "playback_isPvProfileLockEnabledOnFtv", false, ConfigType.SERVER);
    /**
     * Matters only when the FTV flag is on, and only for customers in the PV_PROFILE_LOCK_QA
     * override group.
     */
    private final ConfigurationValue<Boolean> mIsPvProfileLockTosOverrideEnabled = newBooleanConfigValue(
            "playback_isPvProfileLockTosOverrideEnabled", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldAppendVariableAspectRatioParams = newBooleanConfigValue(
            "playback_shouldAppendVariableAspectRatioParams", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldGetVODPlaybackResources = newBooleanConfigValue(
            "localContentManager_shouldGetVODPlaybackResources", true, ConfigType.SERVER);
    /**
     * Parsed as a semicolon-delimited set; the default holds a single benefit tier id, and
     * getAdFreeBenefitIdsList returns this set.
     */
    private final ConfigurationValue<Set<String>> mBenefitTiersWithoutAds =
            newSemicolonDelimitedStringSetConfigurationValue(
                    "playback_benefitTiersWithoutAds",
                    new String[]{"amzn1.dv.spbcmd.4d4ccae5-6c62-414b-9bc1-ff0202aecef1"});

    private final ConfigurationValue<Boolean> mShouldHandleBenefitTierChange = newBooleanConfigValue(
            "playback_shouldHandleBenefitTierChange", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldOnlyRequestFeatureResources =
            newBooleanConfigValue("playback_shouldOnlyRequestFeatureResources", true, ConfigType.SERVER);

    /**
     * Built without a ConfigType argument, so the MediaConfigBase overload picks how the value is
     * sourced.
     */
    private final ConfigurationValue<Boolean> mIsFireTvAgeVerificationEnabled = newBooleanConfigValue(
            "playback_isFireTvAgeVerificationEnabled", false);

    private final ConfigurationValue<Boolean> mShouldHandleEntitlementChangeOnPrimeContent = newBooleanConfigValue(
            "playback_shouldHandleEntitlementChangeOnPrimeContent", true);

    /**
     * Semicolon-delimited set whose default holds two entitlement type names.
     */
    private final ConfigurationValue<Set<String>> mEntitlementTypesList =
            newSemicolonDelimitedStringSetConfigurationValue(
                    "playback_entitlementTypesList",
                    new String[]{
                            "THIRD_PARTY_SUBSCRIPTION",
                            "PRIME_SUBSCRIPTION"
                            });

    /**
     * @return The singleton instance of the playback resource configuration.
     */
    public static PlaybackResourceConfig getInstance() {
        // The holder class is initialized by the JVM on first access, so the instance is created
        // lazily and exactly once under class-initialization locking.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Package-private so code in this package can build separate instances besides the singleton.
     */
    PlaybackResourceConfig() { }

    public Optional<String> getLiveScheduleConfigToken() {
        return Optional.fromNullable(mLiveScheduleConfigToken.getValue());
    }

    public long getCacheToLiveTimeMillis() {
        // Converts minutes to milliseconds at read time, e.g. 10 becomes 600,000; TimeUnit
        // saturates at Long.MAX_VALUE instead of overflowing.
        return TimeUnit.MINUTES.toMillis(mCacheToLiveTimeMinutes.getValue());
    }

    public int getCacheSize() {
        return mCacheSize.getValue();
    }

    public int getLinearRestrictionStartOffsetMinutes() {
        return mLinearRestrictionStartOffset.getValue().getTotalMinutes();
    }

    public int getLinearRestrictionEndOffsetMinutes() {
        return mLinearRestrictionEndOffset.getValue().getTotalMinutes();
    }

    public boolean isLiveLinearRestrictionEnabled() {
        return mIsLiveLinearRestrictionEnabled.getValue();
    }

    @Nonnull
    public String getLiveManifestCapabilities() {
        return mLiveManifestCapabilities.getValue();
    }

    public boolean shouldUseDynamicAdInsertedLiveManifestCapabilities() {
        // Example: the main flag false, the beta flag true and a beta build gives true; the same
        // settings on a non-beta build fall through to the main flag and give false.
        return shouldUseDynamicAdInsertedLiveManifestCapabilitiesInBeta() || mUseDAILiveManifestCapabilities.getValue();
    }
    
    private boolean shouldUseDynamicAdInsertedLiveManifestCapabilitiesInBeta() {
    	// The && short-circuits, so BetaConfigProvider is only queried when the beta flag is on.
    	return mUseDAILiveManifestCapabilitiesInBeta.getValue() &&
    		   BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
    
    }

    @Nonnull
    public String getDynamicAdInsertedLiveManifestCapabilities() {
        return mDAILiveManifestCapabilities.getValue();
    }

    public int getPlayerResourcesCacheSize() {
        // Reads the same cache-size key as getCacheSize.
        return mCacheSize.getValue();
    }

    public long getPlayerResourcesCacheToLiveTimeMillis() {
        return TimeUnit.MINUTES.toMillis(mPlayerResourcesCacheToLiveTimeMinutes.getValue());
    }

    public boolean shouldAppendManufacturerInfo() {
        return mShouldAppendManufacturerInfo.getValue();
    }

    public boolean shouldAppendModelInfo() {
        return mShouldAppendModelInfo.getValue();
    }

    public boolean shouldAppendChipsetInfo() {
        return mShouldAppendChipsetInfo.getValue();
    }

    public boolean shouldAppendOSVersionInfo() {
        return mShouldAppendOSVersionInfo.getValue();
    }

    public boolean shouldSendSupportedDRMKeyScheme() {
        return mShouldSendSupportedDRMKeyScheme.getValue();
    }

    public boolean shouldAppendPlayerVersionParams() {
        return mShouldAppendPlayerVersionParams.getValue();
    }

    public boolean shouldRequestPlaybackSettingsInVDSM() {
        return mShouldRequestPlaybackSettingsInVDSM.getValue();
    }

    public boolean shouldAppendGDPRCookieConsent() {
        return mShouldAppendGDPRCookieConsent.getValue();
    }

    public boolean shouldAppendAdBundleAndStoreUrl() {
    	return mShouldAppendAdBundleAndStoreUrl.getValue();
    }

    public boolean isHandleEntitlementChangeEnabled() {
        return mIsHandleEntitlementChangeEnabled.getValue();
    }

    public boolean isPvProfileLockEnabled() {
        // Example: the FTV flag true, weblab treatment C and the override flag true with the
        // customer in the QA group gives true; with the FTV flag false the result is false
        // whatever the other two say.
        return mIsPvProfileLockEnabledOnFtv.getValue()
                && (isPvProfileLockFtvWeblabEnabled() || isPvProfileLockTosOverrideEnabled());
    }

    private boolean isPvProfileLockFtvWeblabEnabled() {
        // The weblab lookup can return null, which the next line treats as not enabled.
        MobileWeblab pvProfileLockWeblab = PlaybackWeblabs.getPlaybackWeblabs().get("PRIME_VIDEO_PROFILES_LOCK_LAUNCH_381939");

        // Only treatment T1 counts; any other treatment, or a missing weblab, gives false.
        return (pvProfileLockWeblab != null && pvProfileLockWeblab.getCurrentTreatment().equals(WeblabTreatment.T1));
    }

    private boolean isPvProfileLockTosOverrideEnabled() {
        // isCustomerInTestGroup comes from MediaConfigBase; the flag check runs first, so group
        // membership is not looked up when the flag is off.
        return mIsPvProfileLockTosOverrideEnabled.getValue() && isCustomerInTestGroup(PlaybackOverrideGroup.PV_PROFILE_LOCK_QA);
    }

    public boolean shouldAppendVariableAspectRatioParams() {
        return mShouldAppendVariableAspectRatioParams.getValue();
    }

    public boolean shouldGetVODPlaybackResources() {
        return mShouldGetVODPlaybackResources.getValue();
    }

    @Nonnull
    public Set<String> getAdFreeBenefitIdsList() {
        // Returns the semicolon-parsed set from mBenefitTiersWithoutAds.
        return mBenefitTiersWithoutAds.getValue();
    }

    public boolean shouldHandleBenefitTierChange() {
        return mShouldHandleBenefitTierChange.getValue();
    }

    public boolean shouldOnlyRequestFeatureResources() {
        return mShouldOnlyRequestFeatureResources.getValue();
    }

    public boolean isFireTvAgeVerificationEnabled() {
        return mIsFireTvAgeVerificationEnabled.getValue();
    }

    public boolean shouldHandleEntitlementChangeOnPrimeContent() { return mShouldHandleEntitlementChangeOnPrimeContent.getValue(); }

    public Set<String> getEntitlementTypesListOnWhichPlayerRestarts() { return mEntitlementTypesList.getValue(); }

    /**
     * Holder class for the lazy singleton; it is not loaded until getInstance first touches
     * INSTANCE.
     */
    private static class SingletonHolder {
        private static final PlaybackResourceConfig INSTANCE = new PlaybackResourceConfig();
    }

}
