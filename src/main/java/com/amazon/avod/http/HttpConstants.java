package com.amazon.avod.http;

/**
 * Constant HTTP header names.
 */
public class HttpConstants {
    /**
     * Holds header names only. HttpRequestBuilder sets x-gasc-enabled and Host itself; callers set
     * the rest.
     */
    public static class Headers {
        public static final String ACCEPT = "Accept";
        public static final String ACCEPT_LANGUAGE = "Accept-Language";
        public static final String ACCEPT_ENCODING = "Accept-Encoding";

        public static final String CONTENT_TYPE = "Content-Type";

        public static final String USER_AGENT = "User-Agent";

        /**
         * The builder copies this from the URI host only when the config allows it and the host is
         * non-empty.
         */
        public static final String HOST = "Host";

        public static final String X_FORWARDED_FOR = "x-forwarded-for";

        public static final String X_AMZ_ACCESS_TOKEN = "x-amz-access-token";

        public static final String X_ATV_APP_VERSION = "x-atv-app-version";

        public static final String X_ATV_OS_VERSION = "x-atv-os-version";

        /**
         * Device's latitude.
         */
        public static final String X_ATV_LATITUDE = "x-atv-latitude";

        /**
         * Device's longitude.
         */
        public static final String X_ATV_LONGITUDE = "x-atv-longitude";

        public static final String X_ATV_SESSION_ID = "x-atv-session-id";

        /**
         * When stripping is enabled, HttpRequestBuilder drops headers whose key equals this or
         * X_ATV_PAGE_TYPE. The comparison is case-sensitive, so a differently cased key is still
         * sent.
         */
        public static final String X_ATV_PAGE_ID = "x-atv-page-id";

        /**
         * Type of page being requested.
         */
        public static final String X_ATV_PAGE_TYPE = "x-atv-page-type";

        public static final String X_RETRY_COUNT = "x-retry-count";
        public static final String RETRY_COUNT = "retryCount";
        public static final String AGE = "Age";
        public static final String AUTHORIZATION = "Authorization";
        public static final String X_CACHE = "X-Cache";

        /**
         * Set this header to `true` to enable GASC.
         */
        public static final String X_GASC_ENABLED = "x-gasc-enabled";

        /**
         * Error type reported by the service in an error response.
         */
        public static final String X_ATV_ERROR_TYPE = "x-atv-error-type";

        /**
         * Policy program associated with the request
         */
        public static final String X_POLICY_PROGRAM = "x-policy-program";

        /**
         * The request's priority as assigned by the client.
         */
        public static final String X_REQUEST_PRIORITY = "x-request-priority";

        public static final String X_ADP_CALL_AFTER = "x-adp-call-after";

        /**
         * Standard header used to communicate a retry back-off.
         */
        public static final String RETRY_AFTER = "retry-after";
    };
}
