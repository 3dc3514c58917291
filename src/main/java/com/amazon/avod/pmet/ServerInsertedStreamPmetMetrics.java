package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Metrics needed to support server inserted stream metrics like SSAI and DASH EventHandling.
 */
public enum ServerInsertedStreamPmetMetrics implements MetricParameter {

    /**
     * Occurs when time line creation resulted in an exception.
     */
    TIME_LINE_CREATION_ERROR,

    /**
     * Occurs when the Ad Plan is NULL or is containing zero Ad Breaks or Ad Clips.
     */
    EMPTY_AD_PLAN,

    /**
     * Learn more API retrieval.
     */
    LEARN_MORE_FAILED,

    /**
     * Occurs when ignoring seek due to an invalid/illegal position or seek type.
     */
    AD_CLIP_SKIP_SEEK_INCORRECT,

    /**
     * Occurs when ignoring skip attempt at Ad Clip level.
     */
    AD_CLIP_SKIP_IGNORED,

    /**
     * Occurs when seeking over an Ad Break.
     */
    AD_BREAK_SEEK_OVER,

    /**
     * Occurs when fetch response doesn't match scheduled vast url.
     */
    VAST_MISMATCH,

    /**
     * Occurs when server inserted ad control messages is detected.
     */
    SSAI;

    @Nonnull
    @Override
    public String toReportableString() {
        // Every constant reports its own name through this one method, so new constants need no
        // extra code. Renaming a constant changes the emitted metric name.
        return this.name();
    }
}
