/*
 * Wraps any non-null enum constant as a metric parameter that reports the constant's declared
 * name, so a null constant fails at construction.
 */
package com.amazon.avod.metrics.pmet.util;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class ReportableEnum implements MetricParameter {
    private final Enum<?> mValue;

    public ReportableEnum(@Nonnull final Enum<?> value) {
        mValue = Preconditions.checkNotNull(value, "value");
    }

    @Override
    @Nonnull
    public String toReportableString() {
        return mValue.name();
    }
}
