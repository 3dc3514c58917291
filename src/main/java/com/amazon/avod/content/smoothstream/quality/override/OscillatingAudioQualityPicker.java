/*
 * Steps through the stream's sorted quality levels one index per call and reverses direction at
 * either end, with no interval and no clamper filtering. The index and direction persist across
 * calls and are only changed under the object's lock. A missing or empty level list returns the
 * suggestion unchanged.
 */
package com.amazon.avod.content.smoothstream.quality.override;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionComponent;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;

/**
 * Walks the audio qualities up one step per fragment and, at the top, back down (zig-zag).
 */
public class OscillatingAudioQualityPicker implements StreamingBitrateSelectionComponent {
    private int mCurrentIndex = -1;
    private boolean mIsIncreasing = true;

    @Override
    public void initialize(final ContentSessionContext context) {
    }

    @Override
    public synchronized QualityLevel selectQuality(final StreamingBitrateSelectionState state, final QualityLevel suggestion) {
        final QualityLevel[] sorted = state.getStream().getSortedQualityLevels(state.getChunkIndex());
        if (sorted == null || sorted.length == 0) {
            return suggestion;
        }
        final int count = sorted.length;
        // A single level, or the first call, pins the index to 0 without touching the direction.
        if (count == 1 || mCurrentIndex < 0) {
            mCurrentIndex = 0;
        } else {
            if (mIsIncreasing && mCurrentIndex >= count - 1) {
                mIsIncreasing = false;
            } else if (!mIsIncreasing && mCurrentIndex <= 0) {
                mIsIncreasing = true;
            }
            // The clamp covers a list that shrank since the last call: index 5 with 3 levels while
            // increasing flips to decreasing, steps to 4 and is clamped to 2.
            mCurrentIndex = Math.min(Math.max(mIsIncreasing ? mCurrentIndex + 1 : mCurrentIndex - 1, 0), count - 1);
        }
        return sorted[mCurrentIndex];
    }
}
