package com.amazon.pvtelemetryclientsdkjava.config;

/**
 * Defines batching settings.
 *
 */
public interface BatchingSettingsResponse {

    /**
     * Number of events to include in each batch.
     */
    int getDepth();

    /**
     * The batching period; DefaultTelemetryEmitterSettings sets it to 60000.
     */
    long getPeriod();
}
