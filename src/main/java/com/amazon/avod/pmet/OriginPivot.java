/*
 * Metric pivot wrapping an optional origin name; when it is null, the shared unavailable
 * placeholder from PlaybackPmetMetricReporter is reported instead, so the string is never null.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class OriginPivot implements MetricParameter {
    private final String mOrigin;

    public OriginPivot(@Nullable final String origin) {
        this.mOrigin = origin;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return (mOrigin != null) ? mOrigin : PlaybackPmetMetricReporter.UNAVAILABLE_REPORTABLE_STRING.toReportableString();
    }
}
