package com.amazon.avod.dash.config.miyagi;

import com.amazon.avod.content.dash.quality.heuristic.ThroughputBitrateSelectorConfig;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Throughput bitrate selector settings, resolved once from debug, session settings and app load
 * values, with defaultConfig as the fallback.
 */
class FixedThroughputBitrateSelectorConfig extends HeuristicsConfigBase implements ThroughputBitrateSelectorConfig {
    private final int mConfidenceLevelCount;
    private final int mMinConfidenceScore;

    /**
     * Constructs new instance from appLoadValues and overrides from sessionSettingsValues and debugValues if present.
     *
     * @param debugValues Debug overrides, taking priority over all other values
     * @param sessionSettingsValues Session settings overrides, taking priority over appLoadValues
     * @param appLoadValues Base config values
     * @param defaultConfig Defaults from {@link ThroughputBitrateSelectorConfig}
     */
    FixedThroughputBitrateSelectorConfig(@Nullable final Map<String, String> debugValues,
                                         @Nullable final Map<String, String> sessionSettingsValues,
                                         @Nonnull final Map<String, String> appLoadValues,
                                         @Nonnull final ThroughputBitrateSelectorConfig defaultConfig) {
        super(debugValues, sessionSettingsValues, appLoadValues);

        // The key names differ from the getters: "scheduler_confidenceLevelsToCompute" sets
        // getConfidenceLevelCount, and "scheduler_minConfidenceLevelSum" sets
        // getMinConfidenceScore.
        mConfidenceLevelCount = getIntegerConfigValue("scheduler_confidenceLevelsToCompute",
                defaultConfig.getConfidenceLevelCount());
        mMinConfidenceScore = getIntegerConfigValue("scheduler_minConfidenceLevelSum",
                defaultConfig.getMinConfidenceScore());
    }

    @Override
    public int getConfidenceLevelCount() {
        return mConfidenceLevelCount;
    }

    @Override
    public int getMinConfidenceScore() {
        return mMinConfidenceScore;
    }
}
