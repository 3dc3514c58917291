package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.PeriodView;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;

import javax.annotation.Nonnull;

/**
 * Stream index that can be restricted to a period view. The view must be valid for this index, or
 * applying it throws ContentException.
 */
public interface PeriodAwareStreamIndex extends StreamIndex {

    /**
     * Sets the {@link PeriodView} for this {@link StreamIndex}.
     *
     * @param periodView the {@link PeriodView}
     * @throws ContentException when the given {@link PeriodView} is not a valid view on this {@link StreamIndex}.
     */
    void applyPeriodView(@Nonnull PeriodView periodView) throws ContentException;

    /**
     * @return the {@link PeriodView} for this {@link StreamIndex} instance.
     */
    @Nonnull
    PeriodView getPeriodView();
}
