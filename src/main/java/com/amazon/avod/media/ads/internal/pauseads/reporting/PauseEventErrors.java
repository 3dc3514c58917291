/*
 * Lists the pause-ad error codes, each with a human-readable description. toReportableString
 * returns only the constant name, so the descriptions never appear in reported metric text and are
 * reachable only through getDescription. These constants fill the value slot of the
 * PAUSE_ADS_ERROR metric.
 */
package com.amazon.avod.media.ads.internal.pauseads.reporting;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * PauseEventErrors tracks all the error values and services we care about.
 */
public enum PauseEventErrors implements MetricParameter {
    REGOLITH_OBJECT_PARSE_ERROR("Parse failure for Regolith JSON object."),
    REGOLITH_URL_PARSE_ERROR("Parse failure for Regolith request URL."),
    REGOLITH_MALFORMED_OBJECT("Malformed Regolith JSON object response, validated with JSON schema."),
    REGOLITH_MALFORMED_URL("Malformed Regolith request URL."),
    REGOLITH_MALFORMED_IMPRESSION_URL("Malformed Regolith impression URL."),
    REGOLITH_NETWORK_ERROR("All general network call errors with Regolith."),
    REGOLITH_MISSING_REFRESH_TOKEN("Missing refresh token in regolith response"),
    REGOLITH_NULL_URL("Regolith URL is null."),
    REGOLITH_EMPTY_IMPRESSION_URLS("Regolith Impression URLs Array is null."),
    REGOLITH_BLANK_IMPRESSION_URL("Regolith blank impression url received."),
    WEBPAGE_LOAD_TIME_EXCEEDED("Webpage load time exceeds specified timeout."),
    WEBVIEW_CONTAINER_ERROR("Issues with initializing WebView."),
    NO_TRACKING_URL_PRESENT("No tracking URL received."),
    /**
     * reportTrackingUrl emits this when the tracking string can't be parsed as a URL.
     */
    MALFORMED_TRACKING_URL("Malformed tracking URL."),
    MALFORMED_IMAGE_URL("Malformed image URL."),
    /**
     * reportTrackingUrl emits this when the beacon call throws AdNetworkException.
     */
    TEVS_TERS_NETWORK_ERROR("All general network call errors with TEVS/TERS."),
    ERROR_UNKNOWN("All other errors."),
    MIN_DURATION_BETWEEN_FETCH_ERROR("Minimum duration between fetch not elapsed."),
    CONTINUE_ITERATION_ERROR("Should continue iteration is false."),
    PREFETCH_BEHAVIOUR_ERROR("Does not satisfy the Prefetch behaviour."),
    FAILED_TO_INVOKE_CTA_HANDLER("Failed to invoke CTA handler."),
    MISSING_CTA_TYPE("Missing CTA type."),
    UNSUPPORTED_CTA_TYPE("Unsupported CTA type."),
    PAUSE_AD_SURFACE_X_MODEL_CREATION_FAILED("Failed to parse Surface X template"),
    FAILED_TO_CREATE_REQUEST_MODEL("Failed to create request model.");

    /**
     * The description is set once per constant and is not part of any reported metric.
     */
    private final String mDescription;

    @Nonnull
    @Override
    public String toReportableString() {
        // The reported value is the constant's name, so renaming a constant changes the metric
        // series it reports to.
        return name();
    }

    @Nonnull
    public String getDescription() {
        return mDescription;
    }

    PauseEventErrors(@Nonnull final String description) {
        this.mDescription = description;
    }
}
