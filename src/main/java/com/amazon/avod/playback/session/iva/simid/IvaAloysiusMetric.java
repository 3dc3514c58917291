package com.amazon.avod.playback.session.iva.simid;

import com.amazon.avod.media.playback.iva.IVAMetric;
import com.amazon.avod.metrics.pmet.MetricParameter;

/**
 * Holder for the IVA metric enums. It has no state or behaviour of its own.
 */
public class IvaAloysiusMetric {

    /**
     * Aloysius timer metrics, time elapsed during specific IVA events.
     */
    public enum IVATimerMetric implements IVAMetric, MetricParameter {

        // Time elapsed during IVA web view client load
        IVA_WEBVIEW_CLIENT_LOAD_TIME,

        // Time elapsed during IVA container load
        IVA_CONTAINER_LOAD_TIME,

        // Latency of the IVA creative impression
        IVA_CREATIVE_IMPRESSION_LATENCY;

        /**
         * {@inheritDoc}
         */
        @Override
        public String toReportableString() {
            // The reported string is the constant's name. Renaming a constant changes the metric
            // key seen downstream.
            return name();
        }
    }

    /**
     * Aloysius counter metrics, counts number of occurrences of specific events during IVA.
     */
    public enum IvaCounterMetric implements IVAMetric, MetricParameter {

        /**
         * These constants are sent as strings through the IvaEventReporter methods. The reported
         * key is the constant name, because this enum does not override toString and so it matches
         * toReportableString.
         */
        IVA_DEVICE_BLOCKED,
        VAST_PARSER_SUCCESS,
        VAST_TOO_MANY_IVA_V2_EXTENSIONS,
        VAST_NO_ACTIONABLE_AD,
        VAST_INVALID_ACTIONABLE_AD,
        VAST_NO_AD_PARAMETERS,
        VAST_INVALID_AD_PARAMETERS,
        VAST_NO_INTERACTIVE_CREATIVE_FILE,
        VAST_INVALID_INTERACTIVE_CREATIVE_FILE,
        VAST_UNKNOWN_EXCEPTION,

        /** The count of loading IVA WebView */
        IVA_WEBVIEW_CLIENT_LOADING,

        /** The count of loading IVA WebView finished successfully */
        IVA_WEBVIEW_CLIENT_LOAD_SUCCESS,

        /** The count of IVA WebView had loading error */
        IVA_WEBVIEW_CLIENT_LOAD_ERROR,

        /** The count of reaching max retry for loading IVA WebView */
        IVA_WEBVIEW_CLIENT_LOAD_FAILURE,

        /** The count of sending init load request to IVA container */
        INIT_CONTAINER_LOADING,

        /** The count of sending retry load request to IVA container */
        RETRY_CONTAINER_LOADING,

        /** The count of IVA container send init load request successfully */
        CONTAINER_SEND_INIT_LOAD_SUCCESS,

        /** The count of IVA container send retry load request successfully */
        CONTAINER_SEND_RETRY_LOAD_SUCCESS,

        /** The count of IVA container had send load request error */
        CONTAINER_SEND_LOAD_ERROR,

        /** The count of reaching max retry for loading IVA container */
        CONTAINER_LOAD_FAILURE_AFTER_RETRIES,

        /** The count of IVA creative is pre-loading */
        CREATIVE_INIT_PRELOADING,

        /** The count of IVA creative pre-loading delayed, waiting for IVA container status changed to SUCCEED */
        CREATIVE_PRELOAD_DELAYED,

        /** The count of IVA creative is pre-loading (when IVA container status change to SUCCEED) */
        CREATIVE_PRELOADING,

        /** The count of IVA creative successfully pre-loaded */
        CREATIVE_PRELOAD_SUCCESS,

        /** The count of IVA creative pre-loading error */
        CREATIVE_PRELOAD_ERROR,

        /** The count of IVA creative start delayed, waiting for creative isPreloaded event change to true */
        CREATIVE_START_DELAYED,

        /** The count of IVA creative start success */
        CREATIVE_START_SUCCESS,

        /** The count of IVA creative start failure */
        CREATIVE_START_FAILURE,

        /** The count of IVA creative impression */
        CREATIVE_IMPRESSION,

        /** The count of IVA creative ended */
        CREATIVE_ENDED,

        /** The count of IVA creative end with null AdClipPlayer */
        CREATIVE_ENDED_WITH_NULL_AD_CLIP_PLAYER,

        /** The count of IVA creative end with incorrect AdClipPlayer that does not match the current */
        CREATIVE_ENDED_WITH_INCORRECT_AD_CLIP_PLAYER,

        /** The count of IVA creative under fatal error state */
        CREATIVE_FATAL_ERROR,

        /** The count of IVA creative request pause ad from player resolve */
        CREATIVE_REQUEST_PAUSE_AD_RESOLVE,

        /** The count of IVA creative request pause ad from player reject */
        CREATIVE_REQUEST_PAUSE_AD_REJECT,

        /** The count of IVA creative request resume ad from player resolve */
        CREATIVE_REQUEST_RESUME_AD_RESOLVE,

        /** The count of IVA creative request resume ad from player reject */
        CREATIVE_REQUEST_RESUME_AD_REJECT,

        /** The count of IVA creative request media state from player */
        CREATIVE_REQUEST_GET_MEDIA_STATE,

        /** The count of IVA creative request to log message to player */
        CREATIVE_REQUEST_LOG,

        /** The count of IVA WebView is hidden */
        IVA_WEBVIEW_HIDDEN,

        /** The count of IVA player to JS binding is in fatal error state */
        PLAYER_FATAL_ERROR,

        /** The count of IVA Error Tracker request load from JS */
        ERROR_TRACKER_LOADING,

        /** The count of IVA Error Tracker load failures */
        ERROR_TRACKER_FAILURE,

        /** The count of IVA Event Tracker request load from JS */
        EVENT_TRACKER_LOADING,

        /** The count of IVA Event Tracker load failures */
        EVENT_TRACKER_FAILURE,

        /**
         * The lone semicolon closes the constant list and lets every constant keep a trailing
         * comma. Add new constants above it.
         */
        ;

        /**
         * {@inheritDoc}
         */
        @Override
        public String toReportableString() {
            // Same rule as the timer metrics: the constant name is the reported key, so renames
            // are not compatible with existing data.
            return name();
        }
    }
}
