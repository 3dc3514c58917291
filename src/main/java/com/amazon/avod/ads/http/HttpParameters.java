package com.amazon.avod.ads.http;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A collection of configurable HTTP parameters to be used with AdHttpClient implementations.
 */
public class HttpParameters {
    // Default values
    private static final boolean DEFAULT_FOLLOW_REDIRECTS                   = true;
    /**
     * By default, beacons get 10000 ms with 3 retries and other requests get 3000 ms with 3
     * retries.
     */
    private static final String  DEFAULT_USER_AGENT                         = "AivAndroidPlayer/1.0 (AndroidDevice)";
    private static final int     DEFAULT_BEACON_TIMEOUT                     = 10000;
    private static final int     DEFAULT_BEACON_RETRIES                     = 3;
    private static final int     DEFAULT_REQUEST_TIMEOUT                    = 3000;
    private static final int     DEFAULT_REQUEST_RETRIES                    = 3;

    /** Specifies whether implementing clients should follow redirects when making URL requests. */
    private final boolean mFollowRedirects;

    /** Specifies the user-agent which the http client should possess when making http requests. */
    private final String mUserAgent;

    /** Specifies the amount of time in milliseconds a request should wait before timingout. */
    private final int mBeaconTimeout;

    /** Specifies the default number of times to request a beacon request resource. */
    private final int mBeaconTries;

    /** Specifies the amount of time in milliseconds a request should wait before timingout. */
    private final int mRequestTimeout;

    /** Specifies the default number of times to request a generic (non-beacon) request resource. */
    private final int mRequestTries;

    /**
     * Values are copied as given with no range check, so zero or negative timeouts and retry
     * counts pass through. How a retry count turns into attempts depends on the client using it.
     */
    public HttpParameters(Builder builder) {
        mFollowRedirects = builder.mFollowRedirects;
        // The numeric checks never fail because every setter takes an int. Only
        // withUserAgent(null) makes build throw NullPointerException here.
        mUserAgent = Preconditions.checkNotNull(builder.mUserAgent);
        mBeaconTimeout = Preconditions.checkNotNull(builder.mBeaconTimeout);
        mBeaconTries = Preconditions.checkNotNull(builder.mBeaconTries);
        mRequestTimeout = Preconditions.checkNotNull(builder.mRequestTimeout);
        mRequestTries = Preconditions.checkNotNull(builder.mRequestTries);
    }

    public boolean getFollowRedirects() {
        return mFollowRedirects;
    }

    /** Used for identifying the device when making requests to a server. */
    @Nonnull
    public String getUserAgent() {
        return mUserAgent;
    }

    /** Represents the http timeout in milliseconds for beacon requests. */
    public int getBeaconTimeout() {
        return mBeaconTimeout;
    }

    /** The number of times beacon requests should be retried in the event of failure. */
    public int getBeaconRetries() {
        return mBeaconTries;
    }

    /** The http timeout in milliseconds for generic (non-beacon) requests. */
    public int getRequestTimeout() {
        return mRequestTimeout;
    }

    /** The number of times generic (non-beacon) requests should be retried in the event of failure. */
    public int getRequestRetries() {
        return mRequestTries;
    }

    /**
     * Starts from the defaults, and each setter overrides one value and returns the builder for
     * chaining. Values are read at build time, so one builder can produce several instances.
     */
    public static class Builder {

        private boolean mFollowRedirects = DEFAULT_FOLLOW_REDIRECTS;
        private String mUserAgent = DEFAULT_USER_AGENT;
        private Integer mBeaconTimeout = DEFAULT_BEACON_TIMEOUT;
        private Integer mBeaconTries = DEFAULT_BEACON_RETRIES;
        private Integer mRequestTimeout = DEFAULT_REQUEST_TIMEOUT;
        private Integer mRequestTries = DEFAULT_REQUEST_RETRIES;

        public Builder() {
        }

        /**
         * Builds and returns the HttpParameters object.
         *
         * @return HttpParameters object built from specified parameters in the builder.
         */
        public HttpParameters build() {
            return new HttpParameters(this);
        }

        /**
         * Specifies to follow redirects.
         *
         * @param shouldFollowRedirects true if should follow redirects.
         * @return the builder.
         */
        public Builder followRedirects(final boolean shouldFollowRedirects) {
            mFollowRedirects = shouldFollowRedirects;
            return this;
        }

        /**
         * Specifies the connection timeout for beacon http requests.
         *
         * @param timeoutMillis the timeout for connections established to servers.
         * @return the builder.
         */
        public Builder withBeaconTimeout(final int timeoutMillis) {
            mBeaconTimeout = timeoutMillis;
            return this;
        }

        /**
         * Specifies the connection timeout for generic (non-beacon) http requests.
         *
         * @param timeoutMillis the timeout for connections established to servers.
         * @return the builder.
         */
        public Builder withRequestTimeout(final int timeoutMillis) {
            mRequestTimeout = timeoutMillis;
            return this;
        }

        /**
         * Specifies the number of times beacon requests should be retried in the event of failure.
         *
         * @param retryCount the number of retries to use on beacon requests.
         * @return the builder.
         */
        public Builder withBeaconRetryCount(final int retryCount) {
            mBeaconTries = retryCount;
            return this;
        }

        /**
         * Specifies and overrides the default number of times
         * generic (non-beacon) requests should be retried in the event of a failure
         *
         * @param retryCount the number of retries to use on generic HTTP requests.
         * @return the builder.
         */
        public Builder withRequestRetryCount(final int retryCount) {
            mRequestTries = retryCount;
            return this;
        }

        /**
         * Specifies and overrides the default user-agent string which the client should possess
         * when making HTTP requests.
         *
         * @param userAgentString the user-agent string desired.
         * @return the builder.
         */
        public Builder withUserAgent(final String userAgentString) {
            mUserAgent = userAgentString;
            return this;
        }
    }
}
