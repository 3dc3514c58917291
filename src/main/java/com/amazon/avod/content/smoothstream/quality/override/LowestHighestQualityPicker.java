/*
 * Alternates the picked index between 0 and the last index of the playable list, holding each one
 * for the interval the base class counts.
 */
package com.amazon.avod.content.smoothstream.quality.override;

import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;

import javax.annotation.Nonnull;

/**
 * Alternates between the lowest and the highest playable video quality every {@code interval}
 * fragments, starting with the lowest.
 */
public class LowestHighestQualityPicker extends IntervalQualityPickerBase {
    public LowestHighestQualityPicker(@Nonnull final QualityLevelClamperFactory clamperFactory, final int interval) {
        super(clamperFactory, interval);
    }

    @Override
    int nextIndex(final int currentIndex, final int count) {
        // The first call passes -1, which is not 0, so playback starts at index 0.
        return currentIndex == 0 ? count - 1 : 0;
    }
}
