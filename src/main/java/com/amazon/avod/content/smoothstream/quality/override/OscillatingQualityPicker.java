/*
 * Gives the base class a zig-zag index: with 3 playable levels, successive picks are 0, 1, 2, 1,
 * 0, 1. mIsIncreasing persists between picks and changes only inside nextIndex, which runs under
 * the base class's lock.
 */
package com.amazon.avod.content.smoothstream.quality.override;

import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;

import javax.annotation.Nonnull;

/**
 * Walks the playable video qualities up one step every {@code interval} fragments and, at the
 * top, back down (zig-zag).
 */
public class OscillatingQualityPicker extends IntervalQualityPickerBase {
    private boolean mIsIncreasing = true;

    public OscillatingQualityPicker(@Nonnull final QualityLevelClamperFactory clamperFactory, final int interval) {
        super(clamperFactory, interval);
    }

    @Override
    int nextIndex(final int currentIndex, final int count) {
        if (count <= 1 || currentIndex < 0) {
            return 0;
        }
        if (mIsIncreasing && currentIndex >= count - 1) {
            mIsIncreasing = false;
        } else if (!mIsIncreasing && currentIndex <= 0) {
            mIsIncreasing = true;
        }
        // A result past the end of a list that shrank is clamped by the base class.
        return mIsIncreasing ? currentIndex + 1 : currentIndex - 1;
    }
}
