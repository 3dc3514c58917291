/*
 * Ad types used as metric parameters, each reported by its exact constant name, e.g. "Draper".
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

public enum MediaEventReportingAdType implements MetricParameter {
    Draper, Dynamic, Interactive;

    @Nonnull
    @Override
    public String toReportableString() {
        return this.name();
    }
}
