package com.amazon.avod.playbackclient.audiotrack;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.util.Map;

/**
 * Remote server configs for Live languages
 */
public class LiveLanguageConfig extends ServerConfigBase {
    /** Used to separate entries (used in key value pairs) in our configs. */
    private static final String ELEMENT_SPLITTER = ",";

    /** Used to separate keys and values within entries in our configs. */
    private static final String KEY_VALUE_SPLITTER = ":";
    /**
     * Configuration value that holds the mapping between manifest codes and language name identifiers
     */
    private final ConfigurationValue<Map<String, String>> mManifestCodeToLanguageCodeMappingConfig =
            newStringMapConfigValue("language_live_codemapping", "eng:en-us,spa:es-es", ELEMENT_SPLITTER, KEY_VALUE_SPLITTER, ConfigType.SERVER);

    /**
     * Configuration value that holds the mapping between manifest codes and language display names
     */
    private final ConfigurationValue<Map<String, String>> mManifestCodeToDisplayNameMappingConfig =
            newStringMapConfigValue("language_live_displaymapping", "eng:English,spa:Spanish", ELEMENT_SPLITTER, KEY_VALUE_SPLITTER, ConfigType.SERVER);

    /**
     * Whether to fall back to the manifest provided audio language.
     */
    private final ConfigurationValue<Boolean> mShouldFallbackToManifestBasedAudioLanguage =
            newBooleanConfigValue("language_shouldFallbackToManifestBasedAudioLanguage", true);

    /**
     * Returns an instance of this config class.
     */
    public static final LiveLanguageConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final LiveLanguageConfig INSTANCE = new LiveLanguageConfig();
    }

    LiveLanguageConfig() {
    }

    /**
     * Returns the mapping between Manifest audio codes and the corresponding language identifiers,
     * or an empty mapping if the configured one is not a valid bidirectional map.
     */
    public BiMap<String, String> getLanguageCodeMapping() {
        try {
            // Entries are split on "," and then ":". The default gives {eng=en-us, spa=es-es}.
            // Duplicate values such as "eng:en-us,spa:en-us" make copyOf throw
            // IllegalArgumentException, and a null value throws NullPointerException. Either way
            // the whole mapping becomes empty, so every lookup in both directions misses.
            return ImmutableBiMap.copyOf(mManifestCodeToLanguageCodeMappingConfig.getValue());
        } catch (IllegalArgumentException | NullPointerException e) {
            return ImmutableBiMap.of();
        }
    }

    /**
     * Returns the mapping between Manifest audio codes and the corresponding display names
     * that would show up in menus
     */
    public Map<String, String> getDisplayNameMapping() {
        // Returned as configured, with no duplicate or case checks. Keys must be lower case to
        // match the lowercased lookups in LiveLanguageTransformer.
        return mManifestCodeToDisplayNameMappingConfig.getValue();
    }

    /**
     * Returns the config value for determining whether a fallback to manifest based audio language
     * should be performed.
     */
    public boolean shouldFallbackToManifestBasedAudioLanguage() {
        return mShouldFallbackToManifestBasedAudioLanguage.getValue();
    }
}
