/*
 * Picks a quality index for one fragment of one stream. It estimates a usable bandwidth as average
 * bandwidth × download confidence × a scale factor. The scale factor is the lower of two graph
 * projections, one on buffered duration and one on bandwidth. When playback is not in the Playing
 * state, a third graph may raise that factor. A zero estimate is replaced by the configured start
 * bitrate. The result is the quality with the highest bitrate strictly below the estimate, or the
 * lowest-bitrate quality when none qualifies.
 */
package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsGraph;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsSharedInfo;
import com.amazon.avod.throughput.BandwidthStats;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;

/**
 * Class that runs the heuristics algorithm to choose the quality index for downloading a fragment.
 */
@Deprecated
class QualitySelector {
    private final int mStreamIndex;

    private final BandwidthStats mBandwidthMonitor;

    private final HeuristicsCallbacks mCallbacks;

    /**
     * Shared confidence source; select only reads it, so its value reflects whatever successes and
     * failures were reported to it elsewhere.
     */
    private final ConfidenceEvaluator mConfidenceEvaluator;

    private final HeuristicsSharedInfo mHeuristicsSharedInfo;

    private final HeuristicsGraph mBufferDurationBandwidthDrainedGraph;

    private final HeuristicsGraph mBandwidthBandwidthKbpsDrainedGraph;

    private final int mDefaultBandwidthBitsPerSecond;

    private final HeuristicsGraph mBandwidthAdjustRatioWhenNotPlayingGraph;

    QualitySelector(
        final int streamIndex,
        final BandwidthStats bandwidthMonitor,
        final HeuristicsCallbacks callbacks,
        final ConfidenceEvaluator confidenceEvaluator,
        final HeuristicsSharedInfo heuristicsSharedInfo) {
        this(streamIndex,
             bandwidthMonitor,
             callbacks,
             confidenceEvaluator,
             ShortBufferHeuristicsConfig.getInstance(),
             heuristicsSharedInfo);
    }

    QualitySelector(
            final int streamIndex,
            final BandwidthStats bandwidthMonitor,
            final HeuristicsCallbacks callbacks,
            final ConfidenceEvaluator confidenceEvaluator,
            final ShortBufferHeuristicsConfig config,
            final HeuristicsSharedInfo heuristicsSharedInfo) {

        mStreamIndex = streamIndex;
        mBandwidthMonitor = bandwidthMonitor;
        mCallbacks = callbacks;
        mConfidenceEvaluator = confidenceEvaluator;
        mHeuristicsSharedInfo = heuristicsSharedInfo;

        mBufferDurationBandwidthDrainedGraph = config.getBufferDurationMillisToDrainedBandwidthRatioGraph();
        mBandwidthBandwidthKbpsDrainedGraph = config.getBandwidthKbpsToDrainedBandwidthRatioGraph();
        mDefaultBandwidthBitsPerSecond = config.getStartVideoBitrateBitsPerSecond();
        mBandwidthAdjustRatioWhenNotPlayingGraph = config.getBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying();
    }

    int select(
        final int bufferedDurationMillis,
        final int fragmentIndex) {

        // The bandwidth monitor reports bytes per second; everything below works in bits, except
        // the graph lookups, which take kilobits.
        final long averageBandwidthBitsPerSecond = DataUnit.BYTES.toBits(
                mBandwidthMonitor.getAvgBandwidthBps());
        // Graph is in kilobits
        final float averageBandwidthKilobitsPerSecond = DataUnit.BITS.toKiloBits(averageBandwidthBitsPerSecond);
        // The confidence multiplies the bandwidth directly, so a minimum confidence of 0 would
        // zero the estimate and fall through to the default bitrate.
        final float confidence = mConfidenceEvaluator.getConfidence();

        // multiply with the confidence we have in the network conditions to get the final bandwidth
        final long confidenceAdjustedBandwidthBitsPerSecond = (long) (averageBandwidthBitsPerSecond
                * confidence);

        final double bufferDurationOnBandwidthDrainRatioOnBandwidth =
                mBufferDurationBandwidthDrainedGraph.project(bufferedDurationMillis);
        final double bandwidthOnBandwidthDrainRatioOnBandwidth =
                mBandwidthBandwidthKbpsDrainedGraph.project(averageBandwidthKilobitsPerSecond);
        // The smaller ratio is taken, so whichever of the buffer-based and bandwidth-based
        // projections is more cautious wins.
        double highestScaleFactor =
                Math.min(bufferDurationOnBandwidthDrainRatioOnBandwidth, bandwidthOnBandwidthDrainRatioOnBandwidth);

        // update highest scale factor based on current player state if in not Playing state
        if (mHeuristicsSharedInfo.getPlaybackState() != HeuristicsPlaybackState.Playing) {
            // Any state other than Playing can only raise the factor here, never lower it.
            highestScaleFactor = Math.max(
                    highestScaleFactor,
                    mBandwidthAdjustRatioWhenNotPlayingGraph.project(averageBandwidthKilobitsPerSecond));
        }

        // Example: 500,000 B/s gives 4,000,000 bps; a confidence of 0.8 gives 3,200,000; min(0.9,
        // 0.75) = 0.75 gives 2,400,000. The long cast truncates, so a product below 1 also becomes
        // 0.
        final long finalBandwidthDrainedBandwidthBitsPerSecond =
                (long) (confidenceAdjustedBandwidthBitsPerSecond * highestScaleFactor);

        // choose the default bandwidth if calculated bandwidth is 0, which can happen when avg bandwidth is 0
        final long boundedBandwidthBitsPerSecond =
                finalBandwidthDrainedBandwidthBitsPerSecond == 0 ?
                        mDefaultBandwidthBitsPerSecond : finalBandwidthDrainedBandwidthBitsPerSecond;

        PlayerDLog.logf(
                "final bandwidth drained bps: %s",
                boundedBandwidthBitsPerSecond);

        final int fragmentCount = mCallbacks.fragmentQualityCount(mStreamIndex, fragmentIndex);

        int minBitrateIndex = findLowestBitrateIndex(fragmentIndex);

        // Starting from the lowest-bitrate quality means that quality is returned when no bitrate
        // beats it while staying under the bound.
        int chosenIndex = minBitrateIndex;
        int chosenBitrate = mCallbacks.fragmentBitrate(mStreamIndex, fragmentIndex, minBitrateIndex);

        // pick the highest bitrate that stays below the bounded bandwidth
        for (int i = 0; i < fragmentCount; ++i) {
            int bitrate = mCallbacks.fragmentBitrate(mStreamIndex, fragmentIndex, i);
            // Strict comparisons on both sides: a bitrate equal to the bound is rejected, and on
            // equal bitrates the earlier index is kept. With qualities of 1,000,000, 2,000,000 and
            // 3,000,000 and a bound of 2,400,000, index 1 is chosen.
            if (bitrate < boundedBandwidthBitsPerSecond && bitrate > chosenBitrate) {
                chosenIndex = i;
                chosenBitrate = bitrate;
            }
        }

        return chosenIndex;
    }

    /**
     * Returns 0 when the fragment reports no qualities; if two qualities share the lowest bitrate,
     * the first index wins.
     */
    private int findLowestBitrateIndex(final int fragmentIndex) {
        final int fragmentCount = mCallbacks.fragmentQualityCount(mStreamIndex, fragmentIndex);

        int minBitrate = Integer.MAX_VALUE;
        int minBitrateIndex = 0;

        for (int i = 0; i < fragmentCount; ++i) {
            int bitrate = mCallbacks.fragmentBitrate(mStreamIndex, fragmentIndex, i);
            if (bitrate < minBitrate) {
                minBitrateIndex = i;
                minBitrate = bitrate;
            }
        }

        return minBitrateIndex;
    }
}
