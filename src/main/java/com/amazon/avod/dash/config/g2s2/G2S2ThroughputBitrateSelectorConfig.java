/*
 * Provides the ThroughputBitrateSelector settings, a confidence level count and a minimum
 * confidence score, as integer ConfigurationValues. Each value is built from a key and a default
 * of 8 and 9 respectively. The single shared instance comes from a lazily initialized nested
 * holder class.
 */
package com.amazon.avod.dash.config.g2s2;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.dash.quality.heuristic.ThroughputBitrateSelectorConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Configuration Values for ThroughputBitrateSelector.
 */
public class G2S2ThroughputBitrateSelectorConfig extends MediaConfigBase implements ThroughputBitrateSelectorConfig {

    private static final String CONFIDENCE_LEVEL_COUNT_KEY = "throughputBitrateSelector_confidenceLevelCount";
    private static final String MIN_CONFIDENCE_SCORE_KEY = "throughputBitrateSelector_minConfidenceScore";

    private static final Integer DEFAULT_CONFIDENCE_LEVEL_COUNT = 8;
    private static final Integer DEFAULT_MIN_CONFIDENCE_SCORE = 9;

    /**
     * The field is created once per instance, and the holder makes exactly one instance, so each
     * key maps to a single value object.
     */
    private final ConfigurationValue<Integer> mThroughputBitrateSelector_confidenceLevelCount = newIntConfigValue(
            CONFIDENCE_LEVEL_COUNT_KEY, DEFAULT_CONFIDENCE_LEVEL_COUNT);

    private final ConfigurationValue<Integer> mThroughputBitrateSelector_minConfidenceScore = newIntConfigValue(
            MIN_CONFIDENCE_SCORE_KEY, DEFAULT_MIN_CONFIDENCE_SCORE);

    private G2S2ThroughputBitrateSelectorConfig() {}

    /**
     * Gets the singleton instance for this class. Returns the memoized copy if
     * it is already created.
     *
     * @return the current instance
     */
    public static G2S2ThroughputBitrateSelectorConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public int getConfidenceLevelCount() {
        // getValue returns an Integer, which is auto-unboxed to the int the interface declares.
        return mThroughputBitrateSelector_confidenceLevelCount.getValue();
    }

    @Override
    public int getMinConfidenceScore() {
        return mThroughputBitrateSelector_minConfidenceScore.getValue();
    }

    private static class SingletonHolder {
        /**
         * Initialized on the first getInstance call, when the JVM first runs the initialization of
         * this holder class.
         */
        private static G2S2ThroughputBitrateSelectorConfig INSTANCE = new G2S2ThroughputBitrateSelectorConfig();
    }
}
