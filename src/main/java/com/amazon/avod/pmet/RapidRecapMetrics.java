package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Metrics reported for rapid recap playback.
 */
public enum RapidRecapMetrics implements MetricParameter {
    /**
     * A jump to live occurred.
     */
    JUMP_TO_LIVE,
    /**
     * Latest buffered progress before a jump to live occurs.
     */
    PROGRESS_BEFORE_JUMP_TO_LIVE,
    /**
     * Buffered progress went backwards on a jump to live.
     */
    NEGATIVE_PROGRESS_ON_JUMP_TO_LIVE,
    /**
     * Missing clip progress banner on client.
     */
    MISSING_CLIP_PROGRESS_BANNER,
    /**
     * Periods detected in the manifest.
     */
    PERIODS_IN_MANIFEST;

    @Nonnull
    @Override
    public String toReportableString() {
        // The reported string is the constant name itself, so renaming a constant changes the
        // emitted metric name. The order of the constants does not affect it.
        return name();
    }
}
