/*
 * Lists the error categories a telemetry call can fail with, each paired with the string that
 * Jackson writes for it.
 */
package com.amazon.pvtelemetryclientsdkjava.network;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Types of errors that can occur during telemetry caller operations.
 *
 */
public enum TelemetryCallerErrorType {
    MALFORMED_ERROR("MalformedError"),
    TRANSIENT_ERROR("TransientError"),
    UNKNOWN_ERROR("UnknownError");

    private final String value;

    TelemetryCallerErrorType(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }
}
