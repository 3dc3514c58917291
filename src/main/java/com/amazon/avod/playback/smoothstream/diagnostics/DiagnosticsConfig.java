/*
 * Holds the two switches of the diagnostics overlay as configuration values, both off by default,
 * behind one shared instance.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.core.Framework;
import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Settings of the playback diagnostics overlay.
 */
public class DiagnosticsConfig extends MediaConfigBase {

    private static final DiagnosticsConfig SINGLETON_HOLDER = new DiagnosticsConfig();

    private final ConfigurationValue<Boolean> mIsDiagnosticsViewAvailable = newBooleanConfigValue(
            "playback_isDiagnosticsViewAvailable", false);
    private final ConfigurationValue<Boolean> mIsAmazonPlayerDiagnosticsViewEnabled = newBooleanConfigValue(
            "playback_isAmazonPlayerDiagnosticsViewEnabled", false);

    public static DiagnosticsConfig getInstance() {
        return SINGLETON_HOLDER;
    }

    private DiagnosticsConfig() {
    }

    /**
     * @return true when diagnostic data is collected and the diagnostics view can be shown: on debug
     *         configurations, or when the server config turns it on.
     */
    public boolean isDiagnosticsViewAvailable() {
        // A debug configuration short-circuits the check, so the config value is read only on
        // non-debug configurations and can't turn the view off on debug ones.
        return Framework.isDebugConfigurationEnabled() || mIsDiagnosticsViewAvailable.getValue();
    }

    /**
     * @return true when the touch based player diagnostics view is used in place of the graph overlay.
     */
    public boolean isAmazonPlayerDiagnosticsViewEnabled() {
        // Independent of isDiagnosticsViewAvailable; this class does not combine the two flags.
        return mIsAmazonPlayerDiagnosticsViewEnabled.getValue();
    }
}
