/*
 * Reports a string only when the caller's allowlist contains it, and otherwise reports a fixed
 * error value, so only known strings reach the metric.
 */
package com.amazon.avod.metrics.pmet.util;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Set;

import javax.annotation.Nonnull;

public class ReportableString implements MetricParameter {
    private final String mValue;

    public ReportableString(@Nonnull final String value, @Nonnull final Set<String> allowlist, @Nonnull final String errorValue) {
        // A null allowlist throws NullPointerException before the lookup, and a value the set does
        // not contain falls back to errorValue.
        if (Preconditions.checkNotNull(allowlist, "allowlist").contains(value)) {
            mValue = value;
        } else {
            mValue = errorValue;
        }
        Preconditions.checkState(!Strings.isNullOrEmpty(mValue), "ReportableString cannot report a null/empty value");
    }

    @Override
    @Nonnull
    public String toReportableString() {
        return mValue;
    }
}
