/*
 * Each constant wraps a lowercase identifier that toString returns, so ENABLED gives "enabled",
 * and each acts as its own QA metric.
 */
package com.amazon.avod.qahooks;

import javax.annotation.Nonnull;

/**
 * {@link QALog} metrics for core environment settings.
 */
public enum CoreQAMetric implements QALog.QALoggableMetric {
    TIMESTAMP("timestamp"),
    ENABLED("enabled"),
    NONE("none"),
    FEATURE("feature");

    private final String mIdentifier;

    CoreQAMetric(final String identifier) {
        mIdentifier = identifier;
    }

    @Override
    public String toString() {
        return mIdentifier;
    }

    @Nonnull
    @Override
    public QALog.QALoggableMetric getQAMetric() {
        return this;
    }
}
