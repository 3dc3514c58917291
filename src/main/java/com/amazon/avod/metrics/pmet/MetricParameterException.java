package com.amazon.avod.metrics.pmet;

/**
 * Interface which ensures an Exception can report the impacted operation ({@link MetricParameter})
 * and whether the operation is retryable.
 */
public interface MetricParameterException extends MetricParameter {
    /** May be overridden by implementers */
    default boolean isRetryable() {
        // Failures are treated as non-retryable unless an implementer says otherwise.
        return false;
    }
}
