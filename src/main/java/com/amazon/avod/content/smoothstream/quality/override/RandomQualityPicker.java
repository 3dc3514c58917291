/*
 * Picks a uniformly random index into the playable list each time the base class's interval
 * elapses; the same index can come up twice in a row.
 */
package com.amazon.avod.content.smoothstream.quality.override;

import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;

import java.util.Random;

import javax.annotation.Nonnull;

/**
 * Picks a random playable video quality every {@code interval} fragments.
 */
public class RandomQualityPicker extends IntervalQualityPickerBase {
    private final Random mRandom = new Random();

    public RandomQualityPicker(@Nonnull final QualityLevelClamperFactory clamperFactory, final int interval) {
        super(clamperFactory, interval);
    }

    @Override
    int nextIndex(final int currentIndex, final int count) {
        // count is at least 1 here, because the base class never passes an empty list.
        return mRandom.nextInt(count);
    }
}
