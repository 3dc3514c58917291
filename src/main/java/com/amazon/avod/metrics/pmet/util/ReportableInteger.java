/*
 * Turns an int into a metric parameter string, and reports a caller-supplied error value instead
 * when the int falls outside the inclusive min to max range.
 */
package com.amazon.avod.metrics.pmet.util;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

public class ReportableInteger implements MetricParameter {
    private final String mValue;

    public ReportableInteger(final int value, final int min, final int max, @Nonnull final String errorValue) {
        if (min <= value && value <= max) {
            mValue = String.valueOf(value);
        } else {
            mValue = errorValue;
        }
        // The check can only fail through the error fallback, because String.valueOf of an int is
        // never empty.
        Preconditions.checkState(!Strings.isNullOrEmpty(mValue), "ReportableInteger cannot report a null/empty value");
    }

    @Override
    @Nonnull
    public String toReportableString() {
        return mValue;
    }
}
