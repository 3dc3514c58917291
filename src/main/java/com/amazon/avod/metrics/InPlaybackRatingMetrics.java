package com.amazon.avod.metrics;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Metrics for In-playback Rating.
 */
public enum InPlaybackRatingMetrics implements MetricParameter {

    /** Rating Metadata fetched and is missing. **/
    RATING_METADATA_MISSING,
    /** Representing a request to show an Rating Action Process to the user. **/
    RATING_ACTION_SHOW,
    /** Rating Metadata fetch timed out. **/
    RATING_FETCH_TIMEOUT,
    /** Content Descriptor Metadata fetched and is missing. **/
    CONTENT_DESCRIPTOR_MISSING,
    /** Representing a request to show the Content Descriptor to the user. **/
    CONTENT_DESCRIPTOR_SHOW,
    /** Representing a request to show an Product Placement Action to the user. **/
    PRODUCT_PLACEMENT_SHOW;

    @Override
    public @Nonnull String toReportableString() {
        // The constant name itself is the reported string, so renaming a constant changes the
        // metric that gets emitted.
        return this.name();
    }
}
