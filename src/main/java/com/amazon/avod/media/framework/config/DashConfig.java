/*
 * Collects DASH playback settings behind one shared instance, with each getter reading its
 * configuration value on every call. Most settings are plain server values keyed by fixed strings.
 * Widevine availability is delegated to a profile-aware allowlist/blocklist config. If the
 * device's third-party profile has an entry, that parsed value decides. Otherwise the model and
 * manufacturer lists decide, and when no list matches the device default of false applies.
 */
package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileConfigData;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.config.profiles.parsers.ProfileConfigParser;

import java.util.List;

/**
 * A set of rentable config items that are used to change the behavior of DASH stack.
 */
public class DashConfig extends MediaConfigBase {
    private static final class SingletonHolder {
        private static final DashConfig INSTANCE = new DashConfig();
    }

    public static DashConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static final String KEY_DASH_MANIFEST_VALIDATE_PARSED_OBJECT_GRAPH = "isDashManifestValidateParsedObjectGraphEnabled";
    private final ConfigurationValue<Boolean> mIsDashManifestValidateParsedObjectGraphEnabled =
            newBooleanConfigValue(KEY_DASH_MANIFEST_VALIDATE_PARSED_OBJECT_GRAPH, false);

    /**
     * generateDefaultProfileConfigValue turns each listed profile into a "NAME:value;" entry. The
     * constructor splits that string on ";" and then ":" to fill its per-profile override map,
     * served under "playback_isWidevineEnabled_profileConfig". The first false is the typed
     * default value that asConfigValue falls back to. The last false is the availability for
     * devices with no profile entry that match no list.
     */
    private final AllowlistBlocklistAvailabilityConfig mIsWidevineEnabled =
            new AllowlistBlocklistAvailabilityProfileConfig<>(
                    "playback_isWidevineEnabled",
                    ThirdPartyConfigurationProfile.getInstance(),
                    AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MCMD_L3),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MCMD_L3_HEVC),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MCMD_L3_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)),
                    false,
                    ProfileConfigParser.BooleanProfileResultParser.getResultParser(),
                    false
    );

    private final ConfigurationValue<Boolean> mEnableSubtitlesForMultiperiodManifest =
            newBooleanConfigValue("playback_enabledSubtitlesForMultiperiodManifest", false);

    /**
     * Both default entries contain commas and colons but no semicolons, so joining them with ";"
     * and splitting on ";" returns exactly these two strings. Server overrides must also separate
     * entries with ";".
     */
    private final ConfigurationValue<List<String>> mValidAtmosSupplementalProperties =
            newSemicolonDelimitedStringListConfigurationValue(
                    "playback_validAtmosSupplementalProperty",
                    new String[]{
                            "tag:dolby.com,2014:dash:DolbyDigitalPlusExtensionType:2014,ec+3",
                            "tag:dolby.com,2018:dash:EC3_ExtensionType:2018,JOC"
                    }
            );


    /**
     * Package-private, so code outside this package gets the shared instance only through
     * getInstance().
     */
    DashConfig() {
    }

    /**
     * @return true if validation of DASH manifest parsed object graph is enabled.
     */
    public boolean getIsDashManifestValidateParsedObjectGraphEnabled() {
        return mIsDashManifestValidateParsedObjectGraphEnabled.getValue();
    }

    /**
     * @return True if Widevine is supported for this device; false otherwise.
     */
    public boolean isWidevineEnabled() {
        // Each call re-queries the device profile name. When a profile value is found, it is
        // recorded on the configuration profile under the prefix before being parsed, so this
        // getter has that side effect every time it is called.
        return mIsWidevineEnabled.isAvailableForDevice();
    }

    /**
     * Whether subtitle files should be added to multiperiod manifest
     * @return true if configuration value for subtitles in multi-period manifest is enable; false otherwise.
     */
    public boolean isSubtitlesForMultiperiodManifestEnabled() {
        return mEnableSubtitlesForMultiperiodManifest.getValue();
    }

    /**
     * Provides the list of supported atmos supplemental properties.
     */
    public List<String> getValidAtmosSupplementalProperties() {
        return mValidAtmosSupplementalProperties.getValue();
    }
}
