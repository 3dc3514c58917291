package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.TimeoutPolicy;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A timeout policy that applies constant and non-changing times for each of the timeout
 * values.
 */
public class SimpleTimeoutPolicy implements TimeoutPolicy<AttemptContext> {

    /**
     * The default connectivity timeout.
     */
    public static final long DEFAULT_CONNECTIVITY_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5L);

    /**
     * The default connect timeout.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5L);

    /**
     * The default read timeout.
     */
    public static final long DEFAULT_READ_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10L);

    /**
     * The connectivity timeout.
     */
    private final long mConnectivityTimeoutMillis;

    /**
     * The connect timeout.
     */
    private final long mConnectTimeoutMillis;

    /**
     * The read timeout.
     */
    private final long mReadTimeoutMillis;

    /**
     * Creates a SimpleTimeoutPolicy with the default parameters.
     */
    public SimpleTimeoutPolicy() {
       // The defaults are 5 s to connect, 5 s for connectivity, and 10 s to read.
       this(DEFAULT_CONNECTIVITY_TIMEOUT_MILLIS,
                DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DEFAULT_READ_TIMEOUT_MILLIS);
    }

    /**
     * Creates a new SimpleTimeoutPolicy with the specified timeout values.
     * @param connectivityTimeout The connectivity timeout
     * @param connectTimeout The connect timeout
     * @param readTimeout The read timeout
     */
    public SimpleTimeoutPolicy(final long connectivityTimeout,
                                final long connectTimeout,
                                final long readTimeout) {
        // All three values are in milliseconds, though the parameter names lack the suffix. Zero
        // is accepted.
        if (connectivityTimeout < 0) throw new IllegalArgumentException("connectivityTimeoutMillis < 0");
        if (connectTimeout < 0) throw new IllegalArgumentException("connectTimeoutMillis < 0");
        if (readTimeout < 0) throw new IllegalArgumentException("readTimeoutMillis < 0");

        mConnectivityTimeoutMillis = connectivityTimeout;
        mConnectTimeoutMillis = connectTimeout;
        mReadTimeoutMillis = readTimeout;
    }

    @Override
    public long getConnectivityTimeoutMillis(@Nonnull final AttemptContext context) {
        // The context is ignored, so every attempt, including retries, gets the same value.
        return mConnectivityTimeoutMillis;
    }

    @Override
    public long getConnectTimeoutMillis(@Nonnull final AttemptContext context) {
        // The value is fixed at construction and the same for every attempt.
        return mConnectTimeoutMillis;
    }

    @Override
    public long getReadTimeoutMillis(@Nonnull final AttemptContext context) {
        // The value is fixed at construction and does not lengthen on later attempts.
        return mReadTimeoutMillis;
    }

    /**
     * There is nothing to prepare per attempt, because no value depends on the context.
     */
    @Override
    public void before(@Nonnull final AttemptContext context) {
        // no-op
    }
}
