/*
 * Holds the server-tunable ads settings as a lazily created singleton: the set of tracking event
 * names used for live events and a switch for parsing VAST extensions into a DOM. Each getter
 * reads its configuration value, falling back to the defaults declared here.
 */
package com.amazon.avod.ads.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.google.common.base.Joiner;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Contains server configuration for ads.
 */
public class AdsConfig extends ServerConfigBase {

    /**
     * Guarded by the synchronized getInstance, so concurrent first calls still create only one
     * instance.
     */
    private static AdsConfig INSTANCE;

    // Tracking events supported on live events.
    private final ConfigurationValue<Set<String>> mLiveSupportedAdTrackingEvents =
            newSemicolonDelimitedStringSetConfigurationValue("ads_liveSupportedTrackingEvents",
            new String[] { VastTrackingEventType.impression.name(),
                           VastTrackingEventType.start.name(),
                           VastTrackingEventType.firstQuartile.name(),
                           VastTrackingEventType.midpoint.name(),
                           VastTrackingEventType.thirdQuartile.name(),
                           VastTrackingEventType.complete.name(),
                           VastTrackingEventType.AloysiusAdBreakStop.name() });

    /**
     * Defaults to true when the server sends no value.
     */
    private final ConfigurationValue<Boolean> mShouldParseVastExtensionIntoDom =
            newBooleanConfigValue("ads_shouldParseVastExtensionIntoDom", true);

    public static synchronized AdsConfig getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdsConfig();
        }
        return INSTANCE;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private AdsConfig() {
    }

    /**
     * Get the set of tracking events supported on live events.
     * @return a Set of {@link VastTrackingEventType} names.
     */
    @Nonnull
    public Set<String> getLiveSupportedAdTrackingEvents() {
       return this.mLiveSupportedAdTrackingEvents.getValue();
    }

    public boolean shouldParseVastExtensionIntoDom() {
        return this.mShouldParseVastExtensionIntoDom.getValue();
    }

    /**
     * Joins the defaults with ";" and passes ";" as the delimiter too, so the default string and a
     * configured string share one format; the seven defaults become
     * "impression;start;...;AloysiusAdBreakStop".
     */
    protected ConfigurationValue<Set<String>> newSemicolonDelimitedStringSetConfigurationValue(final String configurationFileKey, final String[] defaultSetValues) {
        return newStringSetConfigValue(configurationFileKey, Joiner.on(";").join(defaultSetValues), ";");
    }
}
