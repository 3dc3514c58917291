/*
 * Combines a renderer scheme name and its availability status into one metric pivot, rejecting
 * null for either at construction.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.media.playback.support.AvailabilityStatus;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * A reportable string with a pivot for a specific renderer schemes and it's status.
 */
public class RendererSchemeAvailabilityPivot implements MetricParameter {

    private final String mRendererScheme;
    private final AvailabilityStatus mAvailabilityStatus;

    public RendererSchemeAvailabilityPivot(@Nonnull final String rendererScheme,
                                           @Nonnull final AvailabilityStatus availabilityStatus) {
        mRendererScheme = Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        mAvailabilityStatus = Preconditions.checkNotNull(availabilityStatus, "availabilityStatus");
    }

    @Nonnull
    @Override
    public String toReportableString() {
        // Joins the two with a colon under the US locale, so scheme "abc" yields "abc:" followed
        // by the status's string form.
        return String.format(Locale.US, "%s:%s", mRendererScheme, mAvailabilityStatus);
    }

}
