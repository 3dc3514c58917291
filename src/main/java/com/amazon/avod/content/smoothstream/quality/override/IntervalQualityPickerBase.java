/*
 * Holds each picked video quality for a set number of calls, then asks the subclass's nextIndex
 * for the next one. pickQuality keeps the call count and current index under the object's lock, so
 * nextIndex also runs under that lock. The result is clamped into the current list, so a list that
 * shrank never yields an out-of-range index.
 */
package com.amazon.avod.content.smoothstream.quality.override;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Base of the pickers that move to a new quality every {@code interval} fragments and keep the
 * previous pick in between.
 */
abstract class IntervalQualityPickerBase extends OverrideQualityPickerBase {
    private final int mInterval;
    private int mFragmentsSinceSwitch;
    private int mCurrentIndex = -1;

    IntervalQualityPickerBase(@Nonnull final QualityLevelClamperFactory clamperFactory, final int interval) {
        super(clamperFactory);
        // Values below 1 become 1, so an interval of 0 or less means a new pick on every call.
        mInterval = Math.max(interval, 1);
    }

    @Override
    protected QualityLevel pickQuality(@Nonnull final StreamingBitrateSelectionState state,
            @Nonnull final List<QualityLevel> playableQualities, final QualityLevel suggestion) {
        synchronized (this) {
            // The first call short-circuits before counting. With interval 3, call 1 picks, calls
            // 2 and 3 count to 1 and 2, and call 4 reaches 3 and picks again, so each pick is held
            // for three calls.
            if (mCurrentIndex < 0 || ++mFragmentsSinceSwitch >= mInterval) {
                mFragmentsSinceSwitch = 0;
                mCurrentIndex = nextIndex(mCurrentIndex, playableQualities.size());
            }
            mCurrentIndex = Math.min(Math.max(mCurrentIndex, 0), playableQualities.size() - 1);
            return playableQualities.get(mCurrentIndex);
        }
    }

    /**
     * @param currentIndex the index picked last, -1 before the first pick
     * @param count number of playable qualities
     * @return the next index to play
     */
    abstract int nextIndex(int currentIndex, int count);
}
