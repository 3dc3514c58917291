/*
 * Keeps the previous quality instead of switching when the buffer level makes the switch unwanted.
 * A drop is refused while the buffer is at or above the no-downshift duration, and a rise is
 * refused while it is at or below the no-upshift duration; any other suggestion passes through.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.util.PlayerDLog;

public class StabilizingBitrateSelectionComponent implements StreamingBitrateSelectionComponent {

    private final SmoothStreamingHeuristicConfig mHeuristicConfig;

    public StabilizingBitrateSelectionComponent(final SmoothStreamingHeuristicConfig heuristicConfig) {
        mHeuristicConfig = heuristicConfig;
    }

    @Override
    public void initialize(final ContentSessionContext context) {
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState input, final QualityLevel suggestion) {
        // With no previous quality there is nothing to stay at, so the suggestion is returned as
        // it is.
        if (input.getPreviousQuality() == null) {
            // This is the first available recommendation, accept it.
            return suggestion;
        } else if (isRestrictedQualityDecrease(input.getBufferedContentInNanos(), input.getPreviousQuality(), suggestion)
                || isRestrictedQualityIncrease(input.getBufferedContentInNanos(), input.getPreviousQuality(), suggestion)) {
            PlayerDLog.devf("Ignoring quality change to %d recommended by heuristic since there is %s nanoseconds " +
                        "buffered. Staying at quality %d.",
                    suggestion.getBitrate(),
                    input.getBufferedContentInNanos(),
                    input.getPreviousQuality().getBitrate());
            // Returning the previous quality object rather than the suggestion counts as a change
            // when this component runs inside a StreamingBitrateSelectionComponentSet.
            return input.getPreviousQuality();
        } else {
            return suggestion;
        }
    }

    private boolean isRestrictedQualityDecrease(final long bufferContentInNanos,
                                                final QualityLevel previousQuality,
                                                final QualityLevel newQuality) {
        // The bound is inclusive: with a 20 s no-downshift duration, a buffer of exactly 20 s
        // already blocks a lower bitrate. An equal bitrate is never blocked.
        return bufferContentInNanos >= mHeuristicConfig.getNoDownshiftBufferDuration().getTotalNanoSeconds()
                && newQuality.getBitrate() < previousQuality.getBitrate();
    }

    private boolean isRestrictedQualityIncrease(final long bufferContentInNanos,
                                                final QualityLevel previousQuality,
                                                final QualityLevel newQuality) {
        // Also inclusive: a buffer equal to the no-upshift duration blocks a higher bitrate. Both
        // durations are compared in nanoseconds.
        return bufferContentInNanos <= mHeuristicConfig.getNoUpshiftBufferDuration().getTotalNanoSeconds()
                && newQuality.getBitrate() > previousQuality.getBitrate();
    }

}
