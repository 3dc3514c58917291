/*
 * Carries the outcome of a failed telemetry call: a TelemetryCallerErrorType category, a message,
 * how many attempts were made, and the underlying exception, which is kept in its own field rather
 * than as the standard cause.
 */
package com.amazon.pvtelemetryclientsdkjava.network;

/**
 * Error class for telemetry caller operations.
 *
 */
public class TelemetryCallerError extends Exception {
    private final TelemetryCallerErrorType type;
    private final Integer attempts;
    private final Exception error;

    public TelemetryCallerError(TelemetryCallerErrorType type, String message, Integer attempts, Exception error) {
        super(message);
        this.type = type;
        this.attempts = attempts;
        this.error = error;
    }

    /**
     * A null attempt count counts as a single attempt, so this is true only for two or more, for
     * example 3.
     */
    public boolean wasRetried() {
        return attempts != null && attempts > 1;
    }

    public TelemetryCallerErrorType getType() {
        return type;
    }

    /**
     * Returns 1 when no count was recorded, which matches wasRetried returning false.
     */
    public int getAttempts() {
        return attempts != null ? attempts : 1;
    }

    public boolean hasError() {
        return error != null;
    }

    public Exception getError() {
        return error;
    }
}
