/*
 * Contract for a store that holds heuristics configs: it reloads from a string map, builds a
 * merged HeuristicsConfig from new entries, gives the default config and reports a time-to-live.
 * The key constants name entries in such maps.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Stores the configs for Heuristics. It is responsible to refresh heuristics configs.
 */
public interface HeuristicsConfigStore {
    static final String SETTINGS_ID_KEY = "settingsId";
    static final String STORED_TIME_KEY = "storedTime";
    static final String TIME_TO_LIVE_MILLIS_KEY = "caching_timeToLiveMillis";
    static final String DELAY_TIME_MILLIS_KEY = "callback_delayMillis";
    static final String PROFILE_ID_KEY = "metadata_heuristicProfileId";
    static final String TREATMENT_NAME_KEY = "metadata_treatmentName";
    /**
     * -1 is negative, so it stays apart from any zero or positive millisecond value.
     */
    static final long INVALID_TIME_MILLIS = -1L;

    void reload(Map<String, String> newConfigs);
    @Nonnull HeuristicsConfig createMergedHeuristicsConfig(final Map<String, String> newConfigs);
    @Nonnull HeuristicsConfig getDefaultHeuristicsConfig();
    long getTimeToLiveMillis();
}
