/*
 * Checked exception that carries a TelemetryBatchErrorType alongside its message, exposed through
 * a Lombok-generated getType.
 */
package com.amazon.pvtelemetryclientsdkjava.batching;

import lombok.Getter;

@Getter
public class TelemetryBatchError extends Exception {
    private final TelemetryBatchErrorType type;

    public TelemetryBatchError(TelemetryBatchErrorType type, String message) {
        super(message);
        this.type = type;
    }
}
