/*
 * Lowers the suggested quality when a fragment download is being retried, and passes the
 * suggestion through unchanged on the first try. On a retry the previous fragment's bitrate is
 * scaled by a configured factor, and the result caps the choice.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

public class RetryBitrateSelectionComponent implements StreamingBitrateSelectionComponent {

    private final SmoothStreamingHeuristicConfig mConfig;

    public RetryBitrateSelectionComponent(final SmoothStreamingHeuristicConfig config) {
        mConfig = config;
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState input, final QualityLevel suggestion) {
        // A try count above zero marks a retry; the previous quality must then be set, or the
        // precondition throws NullPointerException.
        if (input.getTryCount() > 0) {
            Preconditions.checkNotNull(input.getPreviousQuality(),
                    "The previous quality should not be null on the second try.");
            // scale the previous bitrate down by the configured retry factor
            final int newMaxBitrate = (int) (input.getPreviousQuality().getBitrate()
                    * mConfig.getStreamingFragmentRetryDownswitchFactor());

            // make sure it's downswitching on a retry
            final QualityLevel newQuality;
            // Example: a previous 3000000 bps and a factor of 0.5 give a cap of 1500000. A 1000000
            // suggestion is already under it and is kept, while a 2000000 one is replaced by the
            // stream's level at or below 1500000 for this chunk. The int cast truncates the
            // product.
            if (newMaxBitrate > suggestion.getBitrate()) {
                newQuality = suggestion;
            } else {
                newQuality = input.getStream().getQualityLevelLessThanEqual(
                        input.getChunkIndex(), newMaxBitrate);
            }

            PlayerDLog.logf("Suggesting new bitrate %d => %d due to failed download attempt.",
                    suggestion.getBitrate(),
                    newQuality.getBitrate());

            return newQuality;
        } else {
            return suggestion;
        }
    }

    @Override
    public void initialize(final ContentSessionContext context) {
    }

}
