package com.amazon.avod.location;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.util.URLUtils;
import com.google.common.base.Preconditions;

import java.net.URL;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Configuration class for location awareness settings.
 */
public class LocationAwarenessConfig extends ConfigBase {
    /**
     * Sentinel page identifier. Pages using it are limited by the shown count, and all other pages
     * by the interval and the per-page list. It is also the default content of that list.
     */
    public static final String DEFAULT_LOCATION_INTERSTITIAL_PAGE_IDENTIFIER = "DEFAULT_LOCATION_INTERSTITIAL_PAGE_IDENTIFIER";
    public static final String LOCATION_PREFS_NAME = "location_preferences";
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;
    public static final String MODAL_DISMISSED_KEY = "modal_dismissed";

    /**
     * This is not the default of location_prepTimeout. That default is
     * DEFAULT_LOCATION_PREP_TIMEOUT_MILLIS, 500 ms.
     */
    public static final long LOCATION_PREP_TIMEOUT_MILLIS = 5000L;
    public static final long DEFAULT_LOCATION_PREP_TIMEOUT_MILLIS = 500L;

    private static final float DEFAULT_ACCURACY_DELTA_SIGNIFICANCE_METERS = 200f;
    private static final long DEFAULT_LOCATION_MAX_AGE_MILLIS = TimeUnit.HOURS.toMillis(2);
    private static final long DEFAULT_CALLBACK_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);
    private static final long DEFAULT_TIME_DELTA_SIGNIFICANCE_MILLIS = TimeUnit.MINUTES.toMillis(2);

    @Nonnull
    private final ConfigurationValue<Boolean> mIsFeatureEnabled =
            newBooleanConfigValue("location_featureEnabled", true, ConfigType.SERVER);

    @Nonnull
    private final ConfigurationValue<Boolean> mIsFeatureEnabledForRover =
            newBooleanConfigValue("location_featureEnabledForRover", true, ConfigType.SERVER);

    @Nonnull
    private final ConfigurationValue<Boolean> mIsPrefetchingEnabled =
            newBooleanConfigValue("location_prefetchingEnabled", true, ConfigType.SERVER);

    @Nonnull
    private final ConfigurationValue<Boolean> mIsWifiCheckDisabledForTesting =
            newBooleanConfigValue("location_isWifiCheckDisabledForTesting", false, ConfigType.SERVER);

    @Nonnull
    private final ConfigurationValue<Long> mLocationCallbackTimeoutMillis =
            newLongConfigValue("location_callbackTimeout", DEFAULT_CALLBACK_TIMEOUT_MILLIS, ConfigType.SERVER);

    @Nonnull
    private final ConfigurationValue<Long> mLocationPrepTimeoutMillis =
            newLongConfigValue("location_prepTimeout", DEFAULT_LOCATION_PREP_TIMEOUT_MILLIS, ConfigType.SERVER);

    @Nonnull
    private final ConfigurationValue<Long> mLocationMaxAgeMillis =
            newLongConfigValue("location_maxAgeMillis", DEFAULT_LOCATION_MAX_AGE_MILLIS, ConfigType.SERVER);

    @Nonnull
    private final ConfigurationValue<Long> mTimeDeltaSignificanceMillis =
            newLongConfigValue("location_timeDeltaSignificanceMillis", DEFAULT_TIME_DELTA_SIGNIFICANCE_MILLIS, ConfigType.SERVER);

    @Nonnull
    private final ConfigurationValue<Float> mAccuracyDeltaSignificanceMeters =
            newFloatConfigValue("location_accuracyDeltaSignificanceMeters", DEFAULT_ACCURACY_DELTA_SIGNIFICANCE_METERS, ConfigType.SERVER);

    /**
     * Written by this class through incrementInterstitialShownCount. With the default maximum of
     * 1, one increment blocks further sentinel-page interstitials.
     */
    @Nonnull
    private final ConfigurationValue<Integer> mInterstitialShownCount =
            newIntConfigValue("location_interstitialShownCount", 0, ConfigType.INTERNAL);

    @Nonnull
    private final ConfigurationValue<Integer> mMaxTimesCanShowInterstitial =
            newIntConfigValue("location_maxTimesCanShowInterstitial", 1, ConfigType.SERVER);

    @Nonnull
    private final ConfigurationValue<Set<String>> mInterstitialShownPageList =
            newStringSetConfigValue("location_interstitialShownPageList", DEFAULT_LOCATION_INTERSTITIAL_PAGE_IDENTIFIER, ",", ConfigType.INTERNAL);

    /**
     * 0 means never shown, so the first interval check sees the whole epoch as elapsed and passes.
     */
    @Nonnull
    private final ConfigurationValue<Long> mInterstitialLastShownTime =
            newLongConfigValue("location_interstitialLastShownTime", 0L, ConfigType.INTERNAL);

    @Nonnull
    private final ConfigurationValue<Long> mInterstitialIntervalMillis =
            newLongConfigValue("location_interstitialIntervalMillis", TimeUnit.DAYS.toMillis(1), ConfigType.SERVER);

    /**
     * Starts true. Only setCannotRequestPermission changes it here, and only to false.
     */
    @Nonnull
    private final ConfigurationValue<Boolean> mCanRequestPermission =
            newBooleanConfigValue("location_canRequestPermission", true, ConfigType.PERSISTENT);

    @Nonnull
    private final ConfigurationValue<URL> mCbsLiveTvUrl = newUrlConfigValue(
            "location_cbsLiveTvUrl",
            URLUtils.createUrlOrThrow("https://www.video-service.example/channels/live-tv"),
            ConfigType.SERVER);

    /**
     * Holder class to provide thread-safe lazy initialization that is guaranteed to be
     * initialized only once.
     */
    private static class SingletonHolder {
        /**
         * Created on first access from getInstance, since the JVM initializes the holder class
         * only then and only once.
         */
        private static final LocationAwarenessConfig INSTANCE = new LocationAwarenessConfig();
    }

    /**
     * @return The singleton instance of this class.
     */
    @Nonnull
    public static LocationAwarenessConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private constructor to ensure that the current instance is the only instance of this
     * class that will ever exist.
     */
    private LocationAwarenessConfig() {
        super("Location");
    }

    public boolean isFeatureEnabled() {
        return mIsFeatureEnabled.getValue();
    }

    public boolean isFeatureEnabledForRover() {
        return mIsFeatureEnabledForRover.getValue();
    }

    public boolean shouldPrefetchLocation() {
        return mIsPrefetchingEnabled.getValue();
    }

    /**
     * Indicates whether the Wifi check is disabled for testing purposes.
     *
     * @return {@code true} if the Wifi check is disabled, {@code false} otherwise.
     */
    boolean shouldDisableWifiCheckForTesting() {
        return mIsWifiCheckDisabledForTesting.getValue();
    }

    long getLocationMaxAgeMillis() {
        return mLocationMaxAgeMillis.getValue();
    }

    /**
     * The timeout specified for waiting for the callback to be called when requesting the user's
     * current location.
     *
     * @return The callback timeout in milliseconds.
     */
    long getCallbackTimeoutMillis() {
        return mLocationCallbackTimeoutMillis.getValue();
    }

    public long getLocationPrepTimeoutMillis() {
        return mLocationPrepTimeoutMillis.getValue();
    }

    /**
     * The smallest time difference in milliseconds needed between two location fixes to determine that one
     * or the other is sufficiently more stale than the other.
     */
    long getTimeDeltaForFixSignificanceMillis() {
        return mTimeDeltaSignificanceMillis.getValue();
    }

    /**
     * The smallest accuracy change in meters needed between two location fixes to determine that one
     * is sufficiently more precise than the other.
     */
    float getAccuracyDeltaForFixSignificanceMeters() {
        return mAccuracyDeltaSignificanceMeters.getValue();
    }

    public void incrementInterstitialShownCount() {
        mInterstitialShownCount.updateValue(mInterstitialShownCount.getValue() + 1);
    }

    public boolean canShowInterstitialDialog() {
        // Count-based limit, used for the sentinel page only. For example, a maximum of 1 with a
        // count of 1 gives false.
        return mInterstitialShownCount.getValue() < mMaxTimesCanShowInterstitial.getValue();
    }

    /**
     * Every identifier, the sentinel included, goes into the shown list, and only the sentinel
     * also raises the count. The last-shown time is not touched here.
     * updateInterstitialLastShownTime must be called for the interval rule to take effect.
     */
    public void saveInterstitialShownOnPage(@Nonnull final String pageIdentifier) {
        Preconditions.checkNotNull(pageIdentifier, "pageIdentifier");
        if (pageIdentifier.equals(DEFAULT_LOCATION_INTERSTITIAL_PAGE_IDENTIFIER)) {
            incrementInterstitialShownCount();
        }
        Set<String> pref = mInterstitialShownPageList.getValue();
        pref.add(pageIdentifier);
        mInterstitialShownPageList.updateValue(pref);
    }

    public void updateInterstitialLastShownTime() {
        mInterstitialLastShownTime.updateValue(System.currentTimeMillis());
    }

    /**
     * Determines whether the android prompt/interstitial should be shown on a specific page
     * @param pageIdentifier the page that is trying to show the android prompt
     */
    public boolean canShowInterstitialDialog(@Nonnull final String pageIdentifier) {
        Preconditions.checkNotNull(pageIdentifier, "pageIdentifier");
        // The sentinel page ignores the interval and the per-page list.
        if(pageIdentifier.equals(DEFAULT_LOCATION_INTERSTITIAL_PAGE_IDENTIFIER)) {
            return canShowInterstitialDialog();
        }
        // The interval must be strictly exceeded. With the one-day default, 86,400,000 ms since
        // the last showing is not enough and 86,400,001 is. If the wall clock moved back, the
        // difference can be negative and the check fails.
        final long timeSinceLastShown = System.currentTimeMillis() - mInterstitialLastShownTime.getValue();
        final boolean dayPassedSinceLastShown = mInterstitialIntervalMillis.getValue() < timeSinceLastShown;
        // Each other page can show the interstitial once. Nothing here removes entries from the
        // list.
        final boolean notShownBefore = !mInterstitialShownPageList.getValue().contains(pageIdentifier);
        return dayPassedSinceLastShown && notShownBefore;
    }

    /**
     * Records that the android permission prompt may no longer be requested
     */
    public void setCannotRequestPermission() {
        mCanRequestPermission.updateValue(false);
    }

    /**
     * Determines whether an android prompt can still be triggered
     */
    public boolean canRequestPermission() {
        return mCanRequestPermission.getValue();
    }

    /**
     * Get CBS Live TV url
     */
    @Nonnull
    URL getCbsLiveTvUrl() {
        return mCbsLiveTvUrl.getValue();
    }
}
