/*
 * One shared instance wraps an AtomicReference, so any thread can read the token without locking.
 */
package com.amazon.pvtelemetryclientsdkjava.auth;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide holder of the auth token that is attached to telemetry batches. It starts with no
 * token; until one is held, getAuthToken returns null and batches are sent without auth.
 */
public final class AuthTokenProvider {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static final AuthTokenProvider INSTANCE = new AuthTokenProvider();

    /**
     * AtomicReference gives each read the latest value stored by any thread.
     */
    private final AtomicReference<String> authToken = new AtomicReference<>();

    private AuthTokenProvider() {
    }

    public static AuthTokenProvider getInstance() {
        return INSTANCE;
    }

    /**
     * @return the current token, or null when none is held
     */
    public String getAuthToken() {
        return authToken.get();
    }
}
