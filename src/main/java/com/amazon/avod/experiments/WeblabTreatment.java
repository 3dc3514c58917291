/*
 * Fixed set of six treatment codes, each carrying its string form, which is used both to parse
 * config strings and as the reported metric value.
 */
package com.amazon.avod.experiments;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An enumeration of the supported weblab treatments.
 */
public enum WeblabTreatment implements MetricParameter {
    C("C"),
    T1("T1"),
    T2("T2"),
    T3("T3"),
    T4("T4"),
    T5("T5");

    private final String mValue;

    private WeblabTreatment(final @Nonnull String value) {
        mValue = Preconditions.checkNotNull(value, "value");
    }

    public static @Nonnull Optional<WeblabTreatment> fromString(final @Nullable String treatment) {
        for (final WeblabTreatment candidate : WeblabTreatment.values()) {
            // Matching ignores case, so "t1" yields T1; a null or unknown string matches no
            // constant, because equalsIgnoreCase returns false for null, and the result is absent.
            if (candidate.mValue.equalsIgnoreCase(treatment)) {
                return Optional.of(candidate);
            }
        }

        return Optional.absent();
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toReportableString() {
        return mValue;
    }
}
