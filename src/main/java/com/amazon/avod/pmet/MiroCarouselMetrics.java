package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Sets of metrics for Mid-Roll ad carousel data.
 */
public class MiroCarouselMetrics {

    /**
     * timer metrics for mid-roll ad carousel
     */
    public enum MiroCarouselTimerMetrics implements MetricParameter {

        // time taken to load the adinit data for which fresh data was requested from the remote service
        INIT_CALL_LATENCY,
        // time taken to load the additional ads generated within the show when a fresh request is made
        // It excludes the time taken for the first call to be made and to switch from content to ad
        REFRESH_LATENCY,
        /**
         * Both constants are latencies of calls for fresh data; REFRESH_LATENCY excludes the first
         * call and the content-to-ad switch.
         */
        ;

        /**
         * Reports the constant name, so renaming a constant changes the metric name reported.
         */
        @Override
        @Nonnull
        public String toReportableString() {
            return name();
        }
    }

    /**
     * counter metrics for mid-roll ad carousel
     */
    public enum MiroCarouselCounterMetrics implements MetricParameter {
        // Init call data was fetched from local storage. It wasn't null or expired.
        INIT_LOAD_SUCCESS,
        // Init call data wasn't available to be fetched from local storage. Failed load due to expiry, file
        // unavailability or IO error
        INIT_LOAD_FAILURE,
        // Init call returned successfully.
        INIT_CALL_SUCCESS,
        // Init call returned an error
        INIT_CALL_FAILURE,
        // Init call went through, but had a null response. Unlikely
        INIT_CALL_NULL_RESPONSE,
        // Fetch more ad items successful.
        REFRESH_SUCCESS,
        // Fetch more ad items failed
        REFRESH_FAILURE,
        // Fetch more ad items returned null
        REFRESH_NULL_RESPONSE,
        // User clicked on the item to play when carousel is focused
        TITLE_CLICKED,
        // Ad playback was initiated for mid-roll ads. Context has been switched to the carousel activity.
        SWITCH_REQUEST,
        // Ad playback was initiated but failed to start
        SWITCH_FAILURE,
        // Ad placement has carousel support and a plugin is registered with the placement
        PLUGIN_AVAILABLE,
        // Peeked data successfully
        PEEK_SUCCESS,
        // Image load failed during carousel ad play
        IMAGE_LOAD_FAILURE,
        // Requested resource is not available
        RESOURCE_FAILURE,
        /**
         * Success, failure and null-response outcomes are separate counters, so one call
         * increments at most one of each group.
         */
        ;

        /**
         * Reports the constant name, so renaming a constant changes the metric name reported.
         */
        @Override
        @Nonnull
        public String toReportableString() {
            return name();
        }
    }
}
