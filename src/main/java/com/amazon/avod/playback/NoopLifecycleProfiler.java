/*
 * Implements LifecycleProfiler with empty bodies, so every start, end, timer reset and metric
 * report call is accepted and discarded without recording anything.
 */
package com.amazon.avod.playback;

import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.LifecycleProfilerMetrics;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Default noop implementation of LifecycleProfiler
 */
public class NoopLifecycleProfiler implements LifecycleProfiler {

    /**
     * Protected, so instances can only be created from this package or by subclasses.
     */
    protected NoopLifecycleProfiler() {
    }

    @Override
    public void reportMetric(
            @Nonnull final List<LifecycleProfilerReporter> reporters,
            @Nonnull final ContentTypePivot contentType) {
    }

    @Override
    public void end(@Nonnull LifecycleProfilerMetrics metric) {
    }

    @Override
    public void start(@Nonnull LifecycleProfilerMetrics metric) {
    }

    @Override
    public void resetTimer() {
    }
}
