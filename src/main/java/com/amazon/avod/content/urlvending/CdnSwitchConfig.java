package com.amazon.avod.content.urlvending;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

/**
 * Configuration values for CDN switching.
 */
class CdnSwitchConfig extends MediaConfigBase {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final CdnSwitchConfig INSTANCE = new CdnSwitchConfig();

    /**
     * The second argument is the fallback value: 5 tries per fragment, 2 per manifest, 5 switches
     * per window, 3 tries for CDN errors and 5 for network errors.
     */
    private final ConfigurationValue<Integer> mMaxTriesPerFragment = newIntConfigValue("urlvending_maxTriesPerFragment", 5);
    private final ConfigurationValue<Integer> mMaxTriesPerManifest = newIntConfigValue("urlvending_maxTriesPerManifest", 2);
    private final ConfigurationValue<Integer> mMaxNumberOfCDNSwitchesPerWindow = newIntConfigValue("urlvending_maxNumberOfSwitchesPerWindow", 5);
    private final ConfigurationValue<Integer> mMaxNumberTriesForCdnError = newIntConfigValue("urlvending_maxTriesForCdnError", 3);
    private final ConfigurationValue<Integer> mMaxNumberTriesForNetworkError = newIntConfigValue("urlvending_maxTriesForNetworkError", 5);
    /**
     * Both windows default to 5 minutes, with the value given in minutes.
     */
    private final TimeConfigurationValue mWindowToRememberErrors = newTimeConfigurationValue("urlvending_windowToRememberErrorsLengthMinutes", TimeSpan.fromMinutes(5), TimeUnit.MINUTES);
    private final TimeConfigurationValue mWindowToRememberCDNSwitches = newTimeConfigurationValue("urlvending_windowToRememberCDNSwitches", TimeSpan.fromMinutes(5), TimeUnit.MINUTES);

    private CdnSwitchConfig() {
    }

    /**
     * Returns the maximum number of tries per fragment.
     */
    public int getMaxNumberTriesPerFragment() {
        // Each getter reads its configuration value on every call; nothing is cached in this
        // class.
        return mMaxTriesPerFragment.getValue();
    }

    /**
     * Returns the maximum number of tries per manifest.
     */
    public int getMaxNumberTriesPerManifest() {
        return mMaxTriesPerManifest.getValue();
    }

    /**
     * Returns the maximum number of tries for CDN error.
     */
    public int getMaxNumberTriesForCdnError() {
        return mMaxNumberTriesForCdnError.getValue();
    }

    /**
     * Returns the maximum number of tries for network error.
     */
    public int getMaxNumberTriesForNetworkError() {
        return mMaxNumberTriesForNetworkError.getValue();
    }

    /**
     * Returns the maximum number of CDN switches per window.
     */
    public int getMaxNumberOfCDNSwitchesPerWindow() {
        return mMaxNumberOfCDNSwitchesPerWindow.getValue();
    }

    /**
     * Returns the {@link TimeSpan} for which errors are remembered.
     */
    public TimeSpan getWindowToRememberErrors() {
        return mWindowToRememberErrors.getValue();
    }

    /**
     * Returns the {@link TimeSpan} for which CDN switches are remembered.
     */
    public TimeSpan getWindowToRememberCDNSwitches() {
        return mWindowToRememberCDNSwitches.getValue();
    }
}
