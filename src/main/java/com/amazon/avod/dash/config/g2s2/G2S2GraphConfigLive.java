/*
 * Holds the points of eight live-playback graphs and serves them to GraphConfig users as double
 * arrays. Each graph is an X list and a Y list of numbers kept as strings. Every list is a
 * configuration entry whose default is a static list here, and the getters read the current entry
 * and convert it on each call. A single lazily created instance, reached through getInstance(),
 * owns all entries, so callers share one view of the overrides.
 */
package com.amazon.avod.dash.config.g2s2;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.dash.quality.heuristic.GraphConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Configuration values for sampling points on the various graphs of live playback, to use if not using the internal
 * defaults. The keys are those of the VOD graphs with the "_live" suffix.
 */
public class G2S2GraphConfigLive extends MediaConfigBase implements GraphConfig {

    /**
     * Each key names the stored entry its field reads, so renaming a key changes which entry is
     * looked up.
     */
    private static final String TIME_OUT_GRAPH_X_VALUES_KEY = "graph_timeOutGraphXValues_live";
    /**
     * The X and Y keys of a graph differ only in that letter, so overriding a graph means setting
     * both keys.
     */
    private static final String TIME_OUT_GRAPH_Y_VALUES_KEY = "graph_timeOutGraphYValues_live";
    private static final String FRAGMENT_DRAIN_RATIO_GRAPH_X_VALUES_KEY = "graph_fragmentDrainRatioGraphXValues_live";
    private static final String FRAGMENT_DRAIN_RATIO_GRAPH_Y_VALUES_KEY = "graph_fragmentDrainRatioGraphYValues_live";
    /**
     * The upshift and downshift keys name separate graphs, so one can be overridden without the
     * other.
     */
    private static final String BITRATE_UPSHIFT_LIMIT_GRAPH_X_VALUES_KEY = "graph_bitrateUpshiftLimitGraphXValues_live";
    private static final String BITRATE_UPSHIFT_LIMIT_GRAPH_Y_VALUES_KEY = "graph_bitrateUpshiftLimitGraphYValues_live";
    private static final String BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_X_VALUES_KEY = "graph_bitrateDownshiftThresholdGraphXValues_live";
    private static final String BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_Y_VALUES_KEY = "graph_bitrateDownshiftThresholdGraphYValues_live";
    private static final String RETRY_QUALITY_PENALTY_GRAPH_X_VALUES_KEY = "graph_retryQualityPenaltyGraphXValues_live";
    private static final String RETRY_QUALITY_PENALTY_GRAPH_Y_VALUES_KEY = "graph_retryQualityPenaltyGraphYValues_live";
    /**
     * Confidence keys exist once for bandwidth and once for latency, each with its own X and Y.
     */
    private static final String BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_X_VALUES_KEY = "graph_bandwidthConfidenceScaleFactorGraphXValues_live";
    private static final String BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_Y_VALUES_KEY = "graph_bandwidthConfidenceScaleFactorGraphYValues_live";
    private static final String LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_X_VALUES_KEY = "graph_latencyConfidenceScaleFactorGraphXValues_live";
    private static final String LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_Y_VALUES_KEY = "graph_latencyConfidenceScaleFactorGraphYValues_live";
    /**
     * The live drain ratio keys of the VOD config already end in "_live"; here they get the suffix
     * a second time like every other key.
     */
    private static final String LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_X_VALUES_KEY = "graph_liveFragmentDrainRatioGraphXValues_live_live";
    /**
     * The fields reading these two keys also end in "_live", which sets them apart from the
     * fragment drain fields.
     */
    private static final String LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_Y_VALUES_KEY = "graph_liveFragmentDrainRatioGraphYValues_live_live";
    
    /**
     * Each graph is a pair of X and Y lists matched by index. Every default X list has as many
     * entries as its Y list (five each here), and X always rises. Keep both lists in step when
     * editing either one.
     */
    private static final List<String> DEFAULT_TIME_OUT_GRAPH_X_VALUES =
            Lists.newArrayList("10.0", "30.0", "40.0", "60.0", "90.0");
    /**
     * Time-out Y rises steadily, from 1.5 at X=10.0 to 3.8 at X=90.0; for example, X=40.0 pairs
     * with Y=2.8.
     */
    private static final List<String> DEFAULT_TIME_OUT_GRAPH_Y_VALUES =
            Lists.newArrayList("1.5", "2.5", "2.8", "3.0", "3.8");
    /**
     * Nine X points from 4.0 to 120.0, spaced unevenly.
     */
    private static final List<String> DEFAULT_FRAGMENT_DRAIN_RATIO_GRAPH_X_VALUES =
            Lists.newArrayList("4.0", "10.0", "16.0", "24.0", "30.0", "44.0", "60.0", "90.0", "120.0");
    /**
     * Nine Y values, each matching the X at the same index. The steepest rise is from 1.0 at
     * X=60.0 to 2.5 at X=90.0, a slope of 0.05 per unit, against 0.025 between 4.0 and 10.0.
     */
    private static final List<String> DEFAULT_FRAGMENT_DRAIN_RATIO_GRAPH_Y_VALUES =
            Lists.newArrayList("0.2", "0.35", "0.4", "0.55", "0.65", "0.8", "1.0", "2.5", "3.5");
    /**
     * Several X points sit in close pairs (10.0/10.1, 45.0/45.1, 60.0/60.1) where Y changes from
     * 0.0 to 0.7, 0.7 to 2.0 and 2.0 to 4.0. Between those pairs Y stays flat, which gives a
     * near-stepped curve. The final point jumps from 4.0 at 90.0 to 1000.0 at 120.0.
     */
    private static final List<String> DEFAULT_BITRATE_UPSHIFT_LIMIT_GRAPH_X_VALUES =
            Lists.newArrayList("10.0", "10.1", "45.0", "45.1", "60.0", "60.1", "90.0", "120.0");
    /**
     * Eight values, one per X: by index, X=45.1 pairs with Y=2.0 and X=120.0 with Y=1000.0.
     */
    private static final List<String> DEFAULT_BITRATE_UPSHIFT_LIMIT_GRAPH_Y_VALUES =
            Lists.newArrayList("0.0", "0.7", "0.7", "2.0", "2.0", "4.0", "4.0", "1000.0");
    /**
     * Every downshift Y is zero or negative, falling from 0.0 at X=6.0 to -1.0 at X=182.0.
     */
    private static final List<String> DEFAULT_BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_X_VALUES =
            Lists.newArrayList("6.0", "18.0", "32.0", "46.0", "62.0", "92.0", "122.0", "182.0");
    /**
     * Between X=46.0 and X=92.0 the threshold moves only from -0.3 to -0.33, then drops to -0.4 at
     * 122.0 and -1.0 at 182.0.
     */
    private static final List<String> DEFAULT_BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_Y_VALUES =
            Lists.newArrayList("0.0", "-0.1", "-0.2", "-0.3", "-0.32", "-0.33", "-0.4", "-1.0");
    /**
     * The penalty falls as X rises, from 0.78 at 10.0 to 0.1 at 122.0.
     */
    private static final List<String> DEFAULT_RETRY_QUALITY_PENALTY_GRAPH_X_VALUES =
            Lists.newArrayList("10.0", "18.0", "32.0", "62.0", "92.0", "122.0");
    /**
     * The largest single drop is between X=62.0 and X=92.0, from 0.39 to 0.14.
     */
    private static final List<String> DEFAULT_RETRY_QUALITY_PENALTY_GRAPH_Y_VALUES =
            Lists.newArrayList("0.78", "0.74", "0.59", "0.39", "0.14", "0.1");
    /**
     * The bandwidth and latency graphs have identical defaults but separate keys, so each can be
     * overridden on its own.
     */
    private static final List<String> DEFAULT_BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_X_VALUES =
            Lists.newArrayList("0.0", "30.0", "60.0");
    /**
     * Each step of 30.0 in X multiplies Y by five: 0.01, 0.05, 0.25.
     */
    private static final List<String> DEFAULT_BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_Y_VALUES =
            Lists.newArrayList("0.01", "0.05", "0.25");
    /**
     * These are separate list objects from the bandwidth defaults, so editing one default leaves
     * the other unchanged.
     */
    private static final List<String> DEFAULT_LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_X_VALUES =
            Lists.newArrayList("0.0", "30.0", "60.0");
    private static final List<String> DEFAULT_LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_Y_VALUES =
            Lists.newArrayList("0.01", "0.05", "0.25");
    /**
     * The live drain-ratio graph has only two points, (10.0, 0.5) and (20.0, 1.0).
     */
    private static final List<String> DEFAULT_LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_X_VALUES =
            Lists.newArrayList("10.0", "20.0");
    /**
     * Y doubles from 0.5 to 1.0 as X goes from 10.0 to 20.0.
     */
    private static final List<String> DEFAULT_LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_Y_VALUES =
            Lists.newArrayList("0.5", "1.0");
    
    /**
     * A graph's X and Y lists are separate configuration entries. An override that changes the
     * length of one list without the same change to the other leaves the pair mismatched. The
     * defaults come from the static lists above, converted to arrays.
     */
    private final ConfigurationValue<List<String>> mGraph_timeOutGraphXValues = newSemicolonDelimitedStringListConfigurationValue(
            TIME_OUT_GRAPH_X_VALUES_KEY, convertToStringArray(DEFAULT_TIME_OUT_GRAPH_X_VALUES));

    /**
     * Instance fields are set when SingletonHolder builds the instance inside getInstance(). By
     * then this class's static initialization has already filled the DEFAULT_ lists they read.
     */
    private final ConfigurationValue<List<String>> mGraph_timeOutGraphYValues = newSemicolonDelimitedStringListConfigurationValue(
            TIME_OUT_GRAPH_Y_VALUES_KEY, convertToStringArray(DEFAULT_TIME_OUT_GRAPH_Y_VALUES));

    private final ConfigurationValue<List<String>> mGraph_fragmentDrainRatioGraphXValues = newSemicolonDelimitedStringListConfigurationValue(
            FRAGMENT_DRAIN_RATIO_GRAPH_X_VALUES_KEY, convertToStringArray(DEFAULT_FRAGMENT_DRAIN_RATIO_GRAPH_X_VALUES));

    /**
     * Fragment drain Y entry; its default rises from 0.2 to 3.5.
     */
    private final ConfigurationValue<List<String>> mGraph_fragmentDrainRatioGraphYValues = newSemicolonDelimitedStringListConfigurationValue(
            FRAGMENT_DRAIN_RATIO_GRAPH_Y_VALUES_KEY, convertToStringArray(DEFAULT_FRAGMENT_DRAIN_RATIO_GRAPH_Y_VALUES));

    /**
     * Upshift pair: both default lists have eight entries, so the default graph is matched point
     * for point.
     */
    private final ConfigurationValue<List<String>> mGraph_bitrateUpshiftLimitGraphXValues = newSemicolonDelimitedStringListConfigurationValue(
            BITRATE_UPSHIFT_LIMIT_GRAPH_X_VALUES_KEY, convertToStringArray(DEFAULT_BITRATE_UPSHIFT_LIMIT_GRAPH_X_VALUES));

    private final ConfigurationValue<List<String>> mGraph_bitrateUpshiftLimitGraphYValues = newSemicolonDelimitedStringListConfigurationValue(
            BITRATE_UPSHIFT_LIMIT_GRAPH_Y_VALUES_KEY, convertToStringArray(DEFAULT_BITRATE_UPSHIFT_LIMIT_GRAPH_Y_VALUES));

    /**
     * Downshift pair, with eight entries each by default.
     */
    private final ConfigurationValue<List<String>> mGraph_bitrateDownshiftThresholdGraphXValues = newSemicolonDelimitedStringListConfigurationValue(
            BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_X_VALUES_KEY, convertToStringArray(DEFAULT_BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_X_VALUES));

    private final ConfigurationValue<List<String>> mGraph_bitrateDownshiftThresholdGraphYValues = newSemicolonDelimitedStringListConfigurationValue(
            BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_Y_VALUES_KEY, convertToStringArray(DEFAULT_BITRATE_DOWNSHIFT_THRESHOLD_GRAPH_Y_VALUES));

    /**
     * Retry penalty pair, with six entries each by default.
     */
    private final ConfigurationValue<List<String>> mGraph_retryQualityPenaltyGraphXValues = newSemicolonDelimitedStringListConfigurationValue(
            RETRY_QUALITY_PENALTY_GRAPH_X_VALUES_KEY, convertToStringArray(DEFAULT_RETRY_QUALITY_PENALTY_GRAPH_X_VALUES));

    private final ConfigurationValue<List<String>> mGraph_retryQualityPenaltyGraphYValues = newSemicolonDelimitedStringListConfigurationValue(
            RETRY_QUALITY_PENALTY_GRAPH_Y_VALUES_KEY, convertToStringArray(DEFAULT_RETRY_QUALITY_PENALTY_GRAPH_Y_VALUES));

    /**
     * Bandwidth confidence pair, with three entries each by default; the latency pair below uses
     * its own keys.
     */
    private final ConfigurationValue<List<String>> mGraph_bandwidthConfidenceScaleFactorGraphXValues = newSemicolonDelimitedStringListConfigurationValue(
            BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_X_VALUES_KEY, convertToStringArray(DEFAULT_BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_X_VALUES));

    private final ConfigurationValue<List<String>> mGraph_bandwidthConfidenceScaleFactorGraphYValues = newSemicolonDelimitedStringListConfigurationValue(
            BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_Y_VALUES_KEY, convertToStringArray(DEFAULT_BANDWIDTH_CONFIDENCE_SCALE_FACTOR_GRAPH_Y_VALUES));

    private final ConfigurationValue<List<String>> mGraph_latencyConfidenceScaleFactorGraphXValues = newSemicolonDelimitedStringListConfigurationValue(
            LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_X_VALUES_KEY, convertToStringArray(DEFAULT_LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_X_VALUES));

    private final ConfigurationValue<List<String>> mGraph_latencyConfidenceScaleFactorGraphYValues = newSemicolonDelimitedStringListConfigurationValue(
            LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_Y_VALUES_KEY, convertToStringArray(DEFAULT_LATENCY_CONFIDENCE_SCALE_FACTOR_GRAPH_Y_VALUES));

    /**
     * Live drain pair, read through the keys ending in "_live_live", with two entries each by
     * default.
     */
    private final ConfigurationValue<List<String>> mGraph_liveFragmentDrainRatioGraphXValues_live = newSemicolonDelimitedStringListConfigurationValue(
            LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_X_VALUES_KEY, convertToStringArray(DEFAULT_LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_X_VALUES));

    private final ConfigurationValue<List<String>> mGraph_liveFragmentDrainRatioGraphYValues_live = newSemicolonDelimitedStringListConfigurationValue(
            LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_Y_VALUES_KEY, convertToStringArray(DEFAULT_LIVE_FRAGMENT_DRAIN_RATIO_GRAPH_Y_VALUES));

    /**
     * The constructor is private so the only instance is the one created by SingletonHolder.
     */
    private G2S2GraphConfigLive() {}

    /**
     * Gets the singleton instance for this class. Returns the memoized copy if
     * it is already created.
     *
     * @return the current instance
     */
    public static G2S2GraphConfigLive getInstance() {
        // The first call loads SingletonHolder and builds the instance, and every later call
        // returns that same object.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each getter converts the current string list to a double array on every call. No parsed
     * result is cached here.
     */
    @Override
    public double[] getTimeOutGraphXValues() {
        // X and Y of a graph come from two calls and match by index. With defaults, index 2 gives
        // X=40.0 here and Y=2.8 from getTimeOutGraphYValues().
        return convertToDoubleArray(mGraph_timeOutGraphXValues.getValue());
    }

    @Override
    public double[] getTimeOutGraphYValues() {
        // Five values by default, rising from 1.5 to 3.8.
        return convertToDoubleArray(mGraph_timeOutGraphYValues.getValue());
    }

    @Override
    public double[] getFragmentDrainRatioGraphXValues() {
        // The default result has nine values, the same count as
        // getFragmentDrainRatioGraphYValues().
        return convertToDoubleArray(mGraph_fragmentDrainRatioGraphXValues.getValue());
    }

    @Override
    public double[] getFragmentDrainRatioGraphYValues() {
        return convertToDoubleArray(mGraph_fragmentDrainRatioGraphYValues.getValue());
    }

    @Override
    public double[] getBitrateUpshiftLimitGraphXValues() {
        // With defaults, index 1 gives X=10.1, paired with Y=0.7 from the Y getter.
        return convertToDoubleArray(mGraph_bitrateUpshiftLimitGraphXValues.getValue());
    }

    @Override
    public double[] getBitrateUpshiftLimitGraphYValues() {
        // Eight values by default; the last, 1000.0, is far above the 4.0 before it.
        return convertToDoubleArray(mGraph_bitrateUpshiftLimitGraphYValues.getValue());
    }

    @Override
    public double[] getBitrateDownshiftThresholdGraphXValues() {
        // Default X runs from 6.0 to 182.0, paired with Y from 0.0 down to -1.0.
        return convertToDoubleArray(mGraph_bitrateDownshiftThresholdGraphXValues.getValue());
    }

    @Override
    public double[] getBitrateDownshiftThresholdGraphYValues() {
        // The default result has eight values, each matching one X by index.
        return convertToDoubleArray(mGraph_bitrateDownshiftThresholdGraphYValues.getValue());
    }

    @Override
    public double[] getRetryQualityPenaltyGraphXValues() {
        // Default X at index 3 is 62.0, paired with a penalty of 0.39.
        return convertToDoubleArray(mGraph_retryQualityPenaltyGraphXValues.getValue());
    }

    @Override
    public double[] getRetryQualityPenaltyGraphYValues() {
        // Six values by default, falling from 0.78 to 0.1.
        return convertToDoubleArray(mGraph_retryQualityPenaltyGraphYValues.getValue());
    }

    @Override
    public double[] getBandwidthConfidenceScaleFactorGraphXValues() {
        // Defaults give the points (0.0, 0.01), (30.0, 0.05) and (60.0, 0.25) together with the Y
        // getter.
        return convertToDoubleArray(mGraph_bandwidthConfidenceScaleFactorGraphXValues.getValue());
    }

    @Override
    public double[] getBandwidthConfidenceScaleFactorGraphYValues() {
        return convertToDoubleArray(mGraph_bandwidthConfidenceScaleFactorGraphYValues.getValue());
    }

    @Override
    public double[] getLatencyConfidenceScaleFactorGraphXValues() {
        // Same default points as the bandwidth getters, read from the latency keys.
        return convertToDoubleArray(mGraph_latencyConfidenceScaleFactorGraphXValues.getValue());
    }

    @Override
    public double[] getLatencyConfidenceScaleFactorGraphYValues() {
        // The default result equals the bandwidth Y getter's: 0.01, 0.05 and 0.25.
        return convertToDoubleArray(mGraph_latencyConfidenceScaleFactorGraphYValues.getValue());
    }

    @Override
    public double[] getLiveFragmentDrainRatioGraphXValues() {
        // Reads the "_live_live" X entry, not the fragment drain entry used by
        // getFragmentDrainRatioGraphXValues().
        return convertToDoubleArray(mGraph_liveFragmentDrainRatioGraphXValues_live.getValue());
    }

    @Override
    public double[] getLiveFragmentDrainRatioGraphYValues() {
        // With defaults, returns two values, 0.5 and 1.0, matching X at 10.0 and 20.0.
        return convertToDoubleArray(mGraph_liveFragmentDrainRatioGraphYValues_live.getValue());
    }

    /**
     * Loads instance on first use.
     */
    private static class SingletonHolder
    {
        /**
         * This is created when SingletonHolder is first loaded, on the first getInstance call. JVM
         * class initialization runs it once, even with concurrent callers.
         */
        private static final G2S2GraphConfigLive INSTANCE = new G2S2GraphConfigLive();
    }
}
