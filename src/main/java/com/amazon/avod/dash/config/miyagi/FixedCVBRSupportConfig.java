/*
 * Holds the four bitrate-variation settings for the CVBR support heuristic. Each is resolved once
 * in the constructor from the three config maps handed to the base class, with the matching value
 * from defaultConfig as the default argument, so every getter afterwards returns a constant.
 */
package com.amazon.avod.dash.config.miyagi;

import com.amazon.avod.content.dash.quality.heuristic.CVBRSupportConfig;

import java.util.Map;

/**
 * Fixed configuration for the {@link CVBRSupportConfig}, where all of the
 * values are fixed when this config is constructed.
 */
class FixedCVBRSupportConfig extends HeuristicsConfigBase implements CVBRSupportConfig {

    private final int mNumForesightFragments;
    private final double mBitrateVariationCost;
    private final double mMinBitrateVariationPenaltyFactor;
    private final double mMaxBitrateVariationPenaltyFactor;

    /**
     * The base constructor must run first, because the get*ConfigValue lookups below read the maps
     * it received; defaultConfig is read only during this call, so later changes to it do not
     * reach this object.
     */
    FixedCVBRSupportConfig(final Map<String, String> faroConfig,
                           final Map<String, String> maestroConfig,
                           final Map<String, String> chikooConfig,
                           final CVBRSupportConfig defaultConfig) {
        super(faroConfig, maestroConfig, chikooConfig);

        // Field and key names differ here: this window is read from the bitrateVariationWindow
        // key, and the cost below from the bitrateVariationFactor key.
        mNumForesightFragments = getIntegerConfigValue(
                "timeToDownloadPredictor_bitrateVariationWindow", defaultConfig.getNumForesightFragments());
        mBitrateVariationCost = getDoubleConfigValue(
                "timeToDownloadPredictor_bitrateVariationFactor", defaultConfig.getBitrateVariationCost());
        mMinBitrateVariationPenaltyFactor = getDoubleConfigValue(
                "timeToDownloadPredictor_minBitrateVariationPenaltyFactor", defaultConfig.getMinBitrateVariationPenaltyFactor());
        mMaxBitrateVariationPenaltyFactor = getDoubleConfigValue(
                "timeToDownloadPredictor_maxBitrateVariationPenaltyFactor", defaultConfig.getMaxBitrateVariationPenaltyFactor());
    }

    @Override
    public int getNumForesightFragments() {
        return mNumForesightFragments;
    }

    @Override
    public double getBitrateVariationCost() {
        return mBitrateVariationCost;
    }

    @Override
    public double getMinBitrateVariationPenaltyFactor() {
        return mMinBitrateVariationPenaltyFactor;
    }

    @Override
    public double getMaxBitrateVariationPenaltyFactor() {
        return mMaxBitrateVariationPenaltyFactor;
    }
}
