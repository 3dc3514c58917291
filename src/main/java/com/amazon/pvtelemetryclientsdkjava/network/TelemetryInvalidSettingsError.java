/*
 * Unchecked Error for rejected settings, so callers need no throws clause.
 */
package com.amazon.pvtelemetryclientsdkjava.network;

/**
 * Error thrown when telemetry settings are invalid.
 *
 */
public class TelemetryInvalidSettingsError extends Error {
    public TelemetryInvalidSettingsError(String message) {
        super(message);
    }
}
