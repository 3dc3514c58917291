/*
 * Supplies eight curves, each as a pair of getters where one returns the x values and the other
 * the y values. The curves cover time outs, fragment drain ratio, upshift limits, downshift
 * thresholds, retry penalties, and bandwidth and latency confidence scaling, with a separate drain
 * ratio curve for live playback. The interface holds no state, so each array comes from the
 * implementation on every call.
 */
package com.amazon.avod.content.dash.quality.heuristic;

/**
 * The graphs (x and y values) the DASH heuristics interpolate their time outs, drain ratios, bitrate shift limits, retry penalties and confidence scale factors from.
 */
public interface GraphConfig {

    double[] getTimeOutGraphXValues();

    double[] getTimeOutGraphYValues();

    double[] getFragmentDrainRatioGraphXValues();

    double[] getFragmentDrainRatioGraphYValues();

    double[] getBitrateUpshiftLimitGraphXValues();

    double[] getBitrateUpshiftLimitGraphYValues();

    double[] getBitrateDownshiftThresholdGraphXValues();

    double[] getBitrateDownshiftThresholdGraphYValues();

    double[] getRetryQualityPenaltyGraphXValues();

    double[] getRetryQualityPenaltyGraphYValues();

    double[] getBandwidthConfidenceScaleFactorGraphXValues();

    double[] getBandwidthConfidenceScaleFactorGraphYValues();

    double[] getLatencyConfidenceScaleFactorGraphXValues();

    double[] getLatencyConfidenceScaleFactorGraphYValues();

    double[] getLiveFragmentDrainRatioGraphXValues();

    double[] getLiveFragmentDrainRatioGraphYValues();
}
