/*
 * Converts a throwable once, at construction, into its reportable metric string with the shared
 * error-code utility, then returns that stored string on every report.
 */
package com.amazon.avod.metrics.pmet.util;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.util.ErrorCodeUtils;

import javax.annotation.Nonnull;

public class ReportableThrowable implements MetricParameter {
    private final String mReportableString;

    public ReportableThrowable(@Nonnull final Throwable ex) {
        mReportableString = ErrorCodeUtils.extractReportableMetric(ex);
    }

    @Override
    @Nonnull
    public String toReportableString() {
        return mReportableString;
    }
}
