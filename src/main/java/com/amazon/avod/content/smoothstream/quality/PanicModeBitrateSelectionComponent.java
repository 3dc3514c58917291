/*
 * Drops to the first entry of the stream's sorted quality levels when streaming is in the normal
 * state and the buffer is at or below the configured panic threshold. Otherwise the proposal
 * passes through unchanged. initialize must store the session context first, because the
 * consumption head is read from it.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;

/**
 * Terminal quality level logic, returns lowest bitrate possible (start of list).
 */
public class PanicModeBitrateSelectionComponent implements StreamingBitrateSelectionComponent {

    private final long mBufferDurationThresholdInNanoseconds;
    private ContentSessionContext mContext;

    public PanicModeBitrateSelectionComponent(final SmoothStreamingHeuristicConfig heuristicConfig) {
        mBufferDurationThresholdInNanoseconds = heuristicConfig.getPanicModeBufferThresholdInNanos();
    }

    @Override
    public void initialize(final ContentSessionContext context) {
        mContext = context;
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel bitrate) {
        // Any non-normal streaming state bypasses the drop entirely, while a buffer exactly at the
        // threshold still triggers it.
        if (state.getStreamingState() != StreamingState.NORMAL || state.getBufferedContentInNanos() > mBufferDurationThresholdInNanoseconds) {
            return bitrate;
        }

        // The levels are taken at the stream's current consumption head, and index 0 is returned
        // as the lowest.
        return state.getStream().getSortedQualityLevels(mContext.getState().getConsumptionHead(state.getStream().getIndex()))[0];
    }
}
