/*
 * Joins two reportable integers with a dash into one metric parameter, so a range from 0 to 5
 * reports as "0-5".
 */
package com.amazon.avod.metrics.pmet.util;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

public class ReportableRange implements MetricParameter {
    private final String mValue;

    public ReportableRange(@Nonnull final ReportableInteger start, @Nonnull final ReportableInteger end) {
        // Each part is already in range or replaced by its error value, so start 3 and an
        // out-of-range end with error value X give "3-X".
        mValue = start.toReportableString() + Separator.DASH.toReportableString() + end.toReportableString();
        Preconditions.checkState(!Strings.isNullOrEmpty(mValue), "ReportableInteger cannot report a null/empty value");
    }

    @Override
    @Nonnull
    public String toReportableString() {
        return mValue;
    }
}
