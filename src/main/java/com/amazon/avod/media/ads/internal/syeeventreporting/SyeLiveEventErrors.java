package com.amazon.avod.media.ads.internal.syeeventreporting;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Errors emitted related to SYE Events.
 */
public enum SyeLiveEventErrors implements MetricParameter {

    /**
     * The metadata events may not be received in the order they are expected or delayed, and therefore cannot be properly parsed.
     */
    MALFORMED_AD_METADATA,

    /**
     * The ad may not contain all relevant fields, or can possibly not parse any valid ad metadata from what was available.
     */
    MALFORMED_AD_START,

    /**
     * Flush events are only valid if there is relevant ad metadata on file.
     */
    MALFORMED_FLUSH_METADATA,

    /**
     * Query events should have some relevant ad metadata on file to report.
     */
    MALFORMED_INSIGHTS_REPORT;

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String toReportableString() {
        // The constant name is the reported value, so renaming a constant changes what is emitted.
        return this.name();
    }

}
