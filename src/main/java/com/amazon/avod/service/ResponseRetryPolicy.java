/*
 * Decides which failures the parent retry policy retries. HTTP status-code exceptions are retried
 * unless their code is in a fixed set of client-error codes plus 304. Remote exceptions are
 * retried only when their error code equals the authorization constant, and every other exception
 * is not retried. Try count and delay are handed straight to the parent constructor.
 */
package com.amazon.avod.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.HttpStatusCodeException;
import com.amazon.bolthttp.policy.impl.SimpleRetryPolicy;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

/**
 * A retry policy which is aware of HTTP status codes and CDP error codes.
 */
public class ResponseRetryPolicy extends SimpleRetryPolicy {

    public static final String CDP_AUTH_ERROR = "CDP.Authorization";

    private static final Set<Class<? extends Exception>> EMPTY_SET = new HashSet<Class<? extends Exception>>();

    private static final Set<Integer> NON_RETRIABLE_HTTP_CODES = Sets.newHashSet(
            304,
            400,
            404,
            405,
            406,
            409,
            410,
            411,
            412,
            413,
            414,
            415,
            403,
            417,
            421,
            422,
            426,
            429,
            431,
            451
    );

    public ResponseRetryPolicy(final int maxTries, final long delayBetweenRetries) {
        super(maxTries, delayBetweenRetries, EMPTY_SET);
    }

    @Override
    protected boolean isRetryableException(final Exception ex) {
        if (ex instanceof HttpStatusCodeException) {
            final HttpStatusCodeException httpException = (HttpStatusCodeException) ex;
            // Example: 500 or 503 is not in the set, so it is retried; 404 or 429 is in the set,
            // so it is not.
            return !NON_RETRIABLE_HTTP_CODES.contains(httpException.getStatusCode());
        } else if (ex instanceof AVODRemoteException) {
            // Calling equals on the constant means a null error code gives false instead of
            // throwing.
            return CDP_AUTH_ERROR.equals(((AVODRemoteException) ex).getErrorCode());
        } else {
            // Don't retry on any other exception
            return false;
        }
    }
}
