/*
 * Builds eight HeuristicsGraph objects once, at construction, one per public key constant. Each is
 * looked up through the base class over the three config maps, with the matching X and Y arrays
 * from defaultConfig as the default argument. Every graph is exposed as a pair of getters that
 * read its X values and its Y values from that single stored graph object. The key constants are
 * public, so code elsewhere can name the same keys.
 */
package com.amazon.avod.dash.config.miyagi;

import com.amazon.avod.content.dash.quality.heuristic.GraphConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsGraph;

import java.util.Map;

/**
 * Fixed configuration for the {@link HeuristicsGraph}s, where all of the values are fixed when this
 * config is constructed.
 */
class FixedGraphConfig extends HeuristicsConfigBase implements GraphConfig {

    /**
     * Config lookup names for the graphs; renaming one changes which config entry the constructor
     * looks up.
     */
    public static final String TIME_OUT_GRAPH_KEY = "scheduler_bufferFullnessSecondsToTimeoutFactorGraph";
    public static final String FRAGMENT_DRAIN_RATIO_GRAPH_KEY = "timeToDownloadPredictor_bufferFullnessSecondsToBandwidthThrottleFactorGraph";
    public static final String BITRATE_UPSHIFT_LIMIT_GRAPH_KEY = "filters_bufferFullnessSecondsToBitrateUpshiftLimitFactorGraph";
    public static final String BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_KEY = "filters_bufferFullnessSecondsToBitrateDownshiftLimitFactorGraph";
    public static final String RETRY_QUALITY_PENALTY_GRAPH__KEY = "timeToDownloadPredictor_bufferFullnessSecondsToRetryBandwidthThrottleFactorGraph";
    public static final String BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_KEY = "bandwidthPredictor_bufferFullnessSecondsToConfidenceFactorGraph";
    public static final String LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_KEY = "latencyPredictor_bufferFullnessSecondsToConfidenceFactorGraph";
    /**
     * Unlike the others, this key carries no component prefix such as scheduler_ or filters_, so
     * it must be configured under exactly this bare name.
     */
    public static final String LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_KEY = "bufferFullnessSecondsToLiveBandwidthThrottleFactorGraph";

    /**
     * Field names differ from the keys: mHeuristicsTimeoutGraph is built from TIME_OUT_GRAPH_KEY,
     * and mRetryQualityPenaltyGraph from the retry bandwidth-throttle key.
     */
    private final HeuristicsGraph mHeuristicsTimeoutGraph;
    private final HeuristicsGraph mFragmentDrainRatioGraph;
    private final HeuristicsGraph mBitrateUpshiftLimitGraph;
    private final HeuristicsGraph mBitrateDownshiftThresholdGraph;
    private final HeuristicsGraph mRetryQualityPenaltyGraph;

    private final HeuristicsGraph mBandwidthConfidenceScaleFactorGraph;
    private final HeuristicsGraph mLatencyConfidenceScaleFactorGraph;
    private final HeuristicsGraph mLiveFragmentDrainRatioGraph;

    /**
     * The base constructor runs first so the lookups can read its maps. Each graph is built from
     * one key together with both of its default arrays, and defaultConfig is read only during this
     * call.
     */
    FixedGraphConfig(final Map<String, String> faroConfig,
                       final Map<String, String> maestroConfig,
                       final Map<String, String> chikooConfig,
                       final GraphConfig defaultConfig) {
        super(faroConfig, maestroConfig, chikooConfig);

        mHeuristicsTimeoutGraph = getHeuristicsGraphConfigValue(TIME_OUT_GRAPH_KEY,
                defaultConfig.getTimeOutGraphXValues(), defaultConfig.getTimeOutGraphYValues());
        mFragmentDrainRatioGraph = getHeuristicsGraphConfigValue(FRAGMENT_DRAIN_RATIO_GRAPH_KEY,
                defaultConfig.getFragmentDrainRatioGraphXValues(), defaultConfig.getFragmentDrainRatioGraphYValues());
        mBitrateUpshiftLimitGraph = getHeuristicsGraphConfigValue(BITRATE_UPSHIFT_LIMIT_GRAPH_KEY,
                defaultConfig.getBitrateUpshiftLimitGraphXValues(), defaultConfig.getBitrateUpshiftLimitGraphYValues());
        mBitrateDownshiftThresholdGraph = getHeuristicsGraphConfigValue(BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_KEY,
                defaultConfig.getBitrateDownshiftThresholdGraphXValues(), defaultConfig.getBitrateDownshiftThresholdGraphYValues());
        mRetryQualityPenaltyGraph = getHeuristicsGraphConfigValue(RETRY_QUALITY_PENALTY_GRAPH__KEY,
                defaultConfig.getRetryQualityPenaltyGraphXValues(), defaultConfig.getRetryQualityPenaltyGraphYValues());
        mBandwidthConfidenceScaleFactorGraph = getHeuristicsGraphConfigValue(BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_KEY,
                defaultConfig.getBandwidthConfidenceScaleFactorGraphXValues(), defaultConfig.getBandwidthConfidenceScaleFactorGraphYValues());
        mLatencyConfidenceScaleFactorGraph = getHeuristicsGraphConfigValue(LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_KEY,
                defaultConfig.getLatencyConfidenceScaleFactorGraphXValues(), defaultConfig.getLatencyConfidenceScaleFactorGraphYValues());
        mLiveFragmentDrainRatioGraph = getHeuristicsGraphConfigValue(LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_KEY,
                defaultConfig.getLiveFragmentDrainRatioGraphXValues(), defaultConfig.getLiveFragmentDrainRatioGraphYValues());
    }

    /**
     * The X and Y arrays of each pair come from the same graph object built once in the
     * constructor, so a caller reading both gets the arrays of one graph.
     */
    @Override
    public double[] getTimeOutGraphXValues() {
        return mHeuristicsTimeoutGraph.getXValues();
    }

    @Override
    public double[] getTimeOutGraphYValues() {
        return mHeuristicsTimeoutGraph.getYValues();
    }

    @Override
    public double[] getFragmentDrainRatioGraphXValues() {
        return mFragmentDrainRatioGraph.getXValues();
    }

    @Override
    public double[] getFragmentDrainRatioGraphYValues() {
        return mFragmentDrainRatioGraph.getYValues();
    }

    @Override
    public double[] getBitrateUpshiftLimitGraphXValues() {
        return mBitrateUpshiftLimitGraph.getXValues();
    }

    @Override
    public double[] getBitrateUpshiftLimitGraphYValues() {
        return mBitrateUpshiftLimitGraph.getYValues();
    }

    @Override
    public double[] getBitrateDownshiftThresholdGraphXValues() {
        return mBitrateDownshiftThresholdGraph.getXValues();
    }

    @Override
    public double[] getBitrateDownshiftThresholdGraphYValues() {
        return mBitrateDownshiftThresholdGraph.getYValues();
    }

    /**
     * Backed by the graph for RETRY_QUALITY_PENALTY_GRAPH__KEY, the timeToDownloadPredictor retry
     * bandwidth-throttle graph.
     */
    @Override
    public double[] getRetryQualityPenaltyGraphXValues() {
        return mRetryQualityPenaltyGraph.getXValues();
    }

    @Override
    public double[] getRetryQualityPenaltyGraphYValues() {
        return mRetryQualityPenaltyGraph.getYValues();
    }

    /**
     * The bandwidth and latency confidence pairs come from two distinct keys and graphs, so tuning
     * one predictor's curve leaves the other's unchanged.
     */
    @Override
    public double[] getBandwidthConfidenceScaleFactorGraphXValues() {
        return mBandwidthConfidenceScaleFactorGraph.getXValues();
    }

    @Override
    public double[] getBandwidthConfidenceScaleFactorGraphYValues() {
        return mBandwidthConfidenceScaleFactorGraph.getYValues();
    }

    @Override
    public double[] getLatencyConfidenceScaleFactorGraphXValues() {
        return mLatencyConfidenceScaleFactorGraph.getXValues();
    }

    @Override
    public double[] getLatencyConfidenceScaleFactorGraphYValues() {
        return mLatencyConfidenceScaleFactorGraph.getYValues();
    }

    /**
     * The live drain-ratio pair is read from the graph for the unprefixed
     * LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_KEY, separate from the FRAGMENT_DRAIN_RATIO graph above.
     */
    @Override
    public double[] getLiveFragmentDrainRatioGraphXValues() {
        return mLiveFragmentDrainRatioGraph.getXValues();
    }

    @Override
    public double[] getLiveFragmentDrainRatioGraphYValues() {
        return mLiveFragmentDrainRatioGraph.getYValues();
    }

}
