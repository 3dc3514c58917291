package com.amazon.pvtelemetryclientsdkjava.config;

/**
 * Holds the endpoint host name as a bare host, with no scheme or path.
 */
public final class EndpointSettings {
    public static final String ENDPOINT_HOSTNAME = "global.telemetry.example";

    private EndpointSettings() {
        /* Private constructor to prevent instantiation */
    }
}
