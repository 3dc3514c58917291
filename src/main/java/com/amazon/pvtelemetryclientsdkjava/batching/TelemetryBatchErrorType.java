/*
 * Reasons a batch cannot be produced. @JsonValue makes Jackson write each constant as its string,
 * so BATCH_IS_PENDING becomes "BatchIsPending".
 */
package com.amazon.pvtelemetryclientsdkjava.batching;

import com.fasterxml.jackson.annotation.JsonValue;

public enum TelemetryBatchErrorType {
    BATCH_IS_PENDING("BatchIsPending"),
    BATCH_IS_NOT_READY("BatchIsNotReady"),
    UNKNOWN_ERROR("UnknownError");

    private final String value;

    TelemetryBatchErrorType(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }
}
