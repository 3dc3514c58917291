/*
 * Exposes four CVBR tuning values through a lazily created singleton. Each value is backed by a
 * ConfigurationValue registered under a fixed key with a built-in default. Every getter calls
 * getValue at the time of the call, and the float settings are widened to double on return.
 */
package com.amazon.avod.dash.config.g2s2;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.dash.quality.heuristic.CVBRSupportConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Config for controlling CVBR heuristic behavior.
 */
public class G2S2CVBRSupportConfig extends MediaConfigBase implements CVBRSupportConfig {

    private static final String NUM_FORSIGHT_FRAGMENTS_KEY = "cvbrSupport_numForesightFragments";
    private static final String BITRATE_VARIATION_COST_KEY = "cvbrSupport_bitrateVariationCost";
    private static final String MIN_BITRATE_VARIATION_PENALTY_FACTOR_KEY = "cvbrSupport_minBitrateVariationPenaltyFactor";
    private static final String MAX_BITRATE_VARIATION_PENALTY_FACTOR_KEY = "cvbrSupport_maxBitrateVariationPenaltyFactor";

    /**
     * Defaults are 6 foresight fragments, a variation cost of 1.0, and a penalty factor range from
     * -0.2 up to 0.
     */
    private static final Integer DEFAULT_NUM_FORSIGHT_FRAGMENTS = 6;
    private static final Float DEFAULT_BITRATE_VARIATION_COST = 1f;
    private static final Float DEFAULT_MIN_BITRATE_VARIATION_PENALTY_FACTOR = -0.2f;

    private final Float DEFAULT_MAX_BITRATE_VARIATION_PENALTY_FACTOR = 0f;

    /**
     * Number of foresight fragments used for CVBR download allocation.
     */
    private final ConfigurationValue<Integer> mCvbrSupport_numForesightFragments = newIntConfigValue(NUM_FORSIGHT_FRAGMENTS_KEY, DEFAULT_NUM_FORSIGHT_FRAGMENTS);

    /**
     * Cost applied to bitrate variation.
     */
    private final ConfigurationValue<Float> mCvbrSupport_bitrateVariationCost = newFloatConfigValue(BITRATE_VARIATION_COST_KEY, DEFAULT_BITRATE_VARIATION_COST);

    /**
     * Lower bound of the bitrate variation penalty factor.
     */
    private final ConfigurationValue<Float> mCvbrSupport_minBitrateVariationPenaltyFactor = newFloatConfigValue(MIN_BITRATE_VARIATION_PENALTY_FACTOR_KEY, DEFAULT_MIN_BITRATE_VARIATION_PENALTY_FACTOR);

    /**
     * Upper bound of the bitrate variation penalty factor.
     */
    private final ConfigurationValue<Float> mCvbrSupport_maxBitrateVariationPenaltyFactor = newFloatConfigValue(MAX_BITRATE_VARIATION_PENALTY_FACTOR_KEY, DEFAULT_MAX_BITRATE_VARIATION_PENALTY_FACTOR);

    private static final class SingletonHolder {
        /**
         * The holder class is initialized only on first access from getInstance, which the JVM
         * does once under its class-initialization lock. Together with the private constructor,
         * this means a single instance is built.
         */
        private static final G2S2CVBRSupportConfig INSTANCE = new G2S2CVBRSupportConfig();
    }

    private G2S2CVBRSupportConfig() { }

    public static G2S2CVBRSupportConfig getInstance() {
        return G2S2CVBRSupportConfig.SingletonHolder.INSTANCE;
    }

    @Override
    public int getNumForesightFragments() {
        return mCvbrSupport_numForesightFragments.getValue();
    }

    @Override
    public double getBitrateVariationCost() {
        return mCvbrSupport_bitrateVariationCost.getValue();
    }

    @Override
    public double getMinBitrateVariationPenaltyFactor() {
        // The stored Float is widened to double, so the result keeps float precision: the default
        // -0.2f comes back as about -0.20000000298.
        return mCvbrSupport_minBitrateVariationPenaltyFactor.getValue();
    }

    @Override
    public double getMaxBitrateVariationPenaltyFactor() {
        // Returns 0.0 by default, making the default range for the penalty factor -0.2 to 0.
        return mCvbrSupport_maxBitrateVariationPenaltyFactor.getValue();
    }
}
