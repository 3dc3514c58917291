/*
 * Picks a single audio stream whose first sorted quality level fits under a bitrate ceiling
 * derived from measured bandwidth. select reads the average and deviation bandwidth from the
 * heuristics, or from the current network history when the heuristics average is zero, and logs
 * both as a QA event. getMaximumSupportedBitrate then turns these into a ceiling using the
 * configured variation/share table, capped by the fixed maximum. getHighestSupportedQuality then
 * chooses the stream, falling back to the lowest-bitrate pair when nothing fits.
 */
package com.amazon.avod.content.dash.quality.audioselection;

import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.framework.network.NetworkHistory;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.util.DataUnit;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * This strategy selects the best supported audio quality based on network history (if provided).
 */
public class NetworkHistoryAudioStreamAndQualitySelector implements AudioStreamAndQualitySelector {

    private final Heuristics mHeuristics;
    private final NetworkHistoryManager mNetworkHistoryManager;
    /**
     * Each row is read as [variation factor, speed share]. The table is taken once at construction
     * from the heuristics playback config.
     */
    private final double[][] mAudioTransferSpeedVariationToSpeedShare;
    private final int mMaxBitrate;

    /**
     * @param networkHistoryManager Provides the audio selector with the network history
     * @param heuristics Accesses the heuristics configuration data
     * @param maxBitrate An upper limit to the amount of selected audio Bitrate
     */
    public NetworkHistoryAudioStreamAndQualitySelector(@Nonnull final NetworkHistoryManager networkHistoryManager,
                                                       @Nonnull final Heuristics heuristics,
                                                       final int maxBitrate) {
        mHeuristics = Preconditions.checkNotNull(heuristics, "heuristics");
        mNetworkHistoryManager = Preconditions.checkNotNull(networkHistoryManager, "networkHistoryManager");
        // The playback config must exist before its variation/share table is read on the next
        // line.
        Preconditions.checkNotNull(mHeuristics.getHeuristicsPlaybackConfig(), "heuristicPlaybackConfig") ;
        mAudioTransferSpeedVariationToSpeedShare = mHeuristics.getHeuristicsPlaybackConfig().getAudioTransferSpeedVariationFactorToTransferSpeedSharePair();
        mMaxBitrate = maxBitrate;
    }

    @Nonnull
    @Override
    public List<AudioStreamAndQualityPair> select(@Nonnull final List<StreamIndex> audioStreams) {

        Preconditions.checkNotNull(audioStreams, "audioStreams");
        Preconditions.checkArgument(audioStreams.size() > 0, "Number of audio streams must be positive");

        //retrieve bandwidth values
        long maybeAverageBandwidth = mHeuristics.getBandwidthAverageBytesPerSecond();
        long maybeDevBandwidth = mHeuristics.getBandwidthStandardDeviationBytesPerSecond();
        long averageBandwidth;
        long stdevBandwidth;
        // Heuristics values are in bytes per second and are converted to bits. An average of zero
        // is treated as no data and triggers recomputation from the network history.
        if (maybeAverageBandwidth != 0) {
            //use these values
            averageBandwidth = DataUnit.BYTES.toBits(maybeAverageBandwidth);
            stdevBandwidth = DataUnit.BYTES.toBits(maybeDevBandwidth);
        } else {
            //re-compute them
            NetworkHistory currentHistory = mNetworkHistoryManager.getCurrentNetworkHistory();

            // With no current history, both values become 0. With a non-empty table this makes the
            // ceiling 0, so no stream can qualify and the lowest-bitrate fallback is used.
            averageBandwidth = (currentHistory == null) ? 0 : currentHistory.getHeuristicAverageBandwidthBps();
            stdevBandwidth = (currentHistory == null) ? 0 : currentHistory.getHeuristicStdevBandwidthBps();
        }

        QALog.newQALog(PlaybackQAEvent.HEURISTIC_NETWORK_INFO_LOAD)
                .addMetric(PlaybackQAMetric.BANDWIDTH, averageBandwidth)
                .addMetric(PlaybackQAMetric.BANDWIDTH_STDEV, stdevBandwidth)
                .send();

        //compute maxBitrate
        int maxBitrate = (int)getMaximumSupportedBitrate(averageBandwidth, stdevBandwidth);

        //choose best quality level
        AudioStreamAndQualityPair audioStreamAndQuality = getHighestSupportedQuality(audioStreams, maxBitrate);

        return ImmutableList.of(audioStreamAndQuality);
    }

    /**
     * Each row yields share × (average − deviation × factor), the smallest across rows is kept,
     * and that is then clamped to mMaxBitrate. For example, average 1,000,000, deviation 200,000
     * and row [2, 0.5] give 0.5 × 600,000 = 300,000, and with a maximum of 640,000 the result is
     * 300,000. An empty table returns mMaxBitrate, and a large deviation can make the result
     * negative.
     */
    @VisibleForTesting
    long getMaximumSupportedBitrate(final long averageBandwidth, final long stdevBandwidth) {
        //compute maxBitrate
        long maxBitrate = Long.MAX_VALUE;
        double transferSpeedShare;
        double transferSpeedVariationScore;
        for (double[] variationToSpeedShare: mAudioTransferSpeedVariationToSpeedShare) {
            transferSpeedVariationScore = variationToSpeedShare[0];
            transferSpeedShare = variationToSpeedShare[1];
            maxBitrate = Math.min(maxBitrate, (long)(transferSpeedShare * (averageBandwidth - stdevBandwidth * transferSpeedVariationScore)));
        }

        //do not go beyond preprogrammed max limit
        maxBitrate = Math.min(mMaxBitrate, maxBitrate);

        return maxBitrate;
    }

    /**
     * Only element [0] of each stream's sorted quality levels at period 0 is considered. The
     * largest such bitrate that is positive and not above maxBitrate wins, and the strict
     * comparison keeps the earlier stream on ties.
     */
    @VisibleForTesting
    AudioStreamAndQualityPair getHighestSupportedQuality(@Nonnull final List<StreamIndex> audioStreams, final int maxBitrate) {
        int bestBitrate = 0;
        StreamIndex bestStreamIndex = null;
        for (final StreamIndex currentStreamIndex: audioStreams) {
            int currentBitrate = currentStreamIndex.getSortedQualityLevels(0)[0].getBitrate();
            if ((currentBitrate > bestBitrate) && (currentBitrate <= maxBitrate)) {
                bestBitrate = currentBitrate;
                bestStreamIndex = currentStreamIndex;
            }
        }

        //return
        if (bestStreamIndex == null) {
            // No stream's first level fits under the ceiling, so the lowest-bitrate pair across
            // all streams is returned instead.
            return AudioStreamSelectionUtils.getLowestBitratePair(audioStreams);
        } else {
            return new AudioStreamAndQualityPair(bestStreamIndex, (AudioQualityLevel)bestStreamIndex.getSortedQualityLevels(0)[0]);
        }
    }
}
