/*
 * Metric pivot wrapping an optional CDN name; a null name reports the shared unavailable
 * placeholder from PlaybackPmetMetricReporter, so the result is never null.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CdnPivot implements MetricParameter {
    private final String mCdn;

    public CdnPivot(@Nullable final String cdn) {
        this.mCdn = cdn;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return (mCdn != null) ? mCdn : PlaybackPmetMetricReporter.UNAVAILABLE_REPORTABLE_STRING.toReportableString();
    }
}
