/*
 * On a switch to a lower bitrate, pushes the choice further down. It divides the requested bitrate
 * by the configured downshift factor and returns whatever level the stream reports as less than or
 * equal to that for the current chunk. First selections and upward or equal switches pass through
 * unchanged.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;

/**
 * When switching down, drops further to the quality level at or below the requested bitrate
 * divided by the downshift factor.
 */
public class DownshiftBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final float mDownshiftMultiplier;
    
    /**
     * Creates a DownshiftBitrateSelectionComponent.
     */
    public DownshiftBitrateSelectionComponent(final SmoothStreamingHeuristicConfig heuristicConfig) {
        mDownshiftMultiplier = heuristicConfig.getDownshiftBitrateFactor();
    }

    @Override
    public void initialize(final ContentSessionContext contentSessionContext) {
        //nothing to do
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel representation) {
        // A null previous quality, as on the first selection, skips the downshift.
        if (state.getPreviousQuality() != null && state.getPreviousQuality().getBitrate() > representation.getBitrate()) {
            // Example: previous 3,000,000, requested 2,000,000, factor 1.25 gives
            // floor(1,600,000), so a level at or below 1,600,000 is looked up.
            final int downshiftQualityBitrate = (int) Math.floor(representation.getBitrate() / mDownshiftMultiplier);
            return state.getStream().getQualityLevelLessThanEqual(state.getChunkIndex(), downshiftQualityBitrate);
        }
        return representation;
    }
}
