/*
 * Makes selection pessimistic by keeping recent proposed bitrates in a rolling window. It then
 * asks the stream for the level at or below the smallest bitrate in that window for the current
 * chunk.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator;

/**
 * Returns the quality level at or below the minimum of the recently selected bitrates.
 */
public class MinimalizingBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final IntRollingStatisticsAggregator mQualityLevelAggregator;

    public MinimalizingBitrateSelectionComponent(final SmoothStreamingHeuristicConfig heuristicConfig) {
        // The window size comes from the pessimistic average count in the heuristic config.
        mQualityLevelAggregator = new IntRollingStatisticsAggregator(heuristicConfig.getHeuristicOutputQualityPessimisticAverageCount());
    }

    @Override
    public void initialize(final ContentSessionContext context) {
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel bitrate) {
        // The sample is added before the minimum is read, so the current proposal counts. For
        // example, with a window of three and proposals of 3000, 1500 and 2500 kbps, the cap is
        // 1500.
        mQualityLevelAggregator.addSample(bitrate.getBitrate());

        return state.getStream().getQualityLevelLessThanEqual(state.getChunkIndex(), mQualityLevelAggregator.getMinimum());
    }
}
