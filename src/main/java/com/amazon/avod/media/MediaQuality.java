/*
 * The value reported to metrics is the constant's name, so renaming a constant changes what gets
 * reported.
 */
package com.amazon.avod.media;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Video quality levels a user or a cache can ask for, ordered from the lowest to the highest.
 */
public enum MediaQuality implements MetricParameter {
    LOWEST,
    LOW,
    MEDIUM,
    HIGH,
    HIGHEST;

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
