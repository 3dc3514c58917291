package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.ConnectivityTimeoutException;
import com.google.common.collect.ImmutableSet;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 * Utility class for helping to determine whether or not a request should be retried.
 */
public final class Retryability {

    /**
     * The set of exceptions we classify as "safe" to retry.
     */
    public static final ImmutableSet<Class<? extends Exception>> SAFE_RETRYABLE_NETWORK_EXCEPTIONS =
            ImmutableSet.of(
                    UnknownHostException.class,
                    ConnectException.class,
            SSLException.class,
            SSLHandshakeException.class);

    /**
     * The set of exceptions we classify as retryable if we aggressively want to retry requests.
     */
    public static final ImmutableSet<Class<? extends Exception>> AGGRESSIVE_RETRYABLE_NETWORK_EXCEPTIONS =
            ImmutableSet.<Class<? extends Exception>>builder()
                    .addAll(SAFE_RETRYABLE_NETWORK_EXCEPTIONS)
                    .add(ConnectivityTimeoutException.class)
                    .add(SocketTimeoutException.class)
                    .build();
}
