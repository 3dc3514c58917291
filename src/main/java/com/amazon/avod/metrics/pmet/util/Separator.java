/*
 * Fixed separators for joining reportable parts into one metric string, including an empty one
 * that joins parts with nothing between them.
 */
package com.amazon.avod.metrics.pmet.util;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public enum Separator implements MetricParameter {
    DASH("-"),
    COLON(":"),
    NO_SEPARATOR("");

    private final String mValue;

    Separator(@Nonnull final String value) {
        mValue = Preconditions.checkNotNull(value, "value");
    }

    @Override
    @Nonnull
    public String toReportableString() {
        return mValue;
    }
}
