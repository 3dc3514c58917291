/*
 * Mutable container pairing batching and retry settings; the constructor and setters store the
 * given objects as they are, without null checks or copies.
 */
package com.amazon.pvtelemetryclientsdkjava.config;

/**
 * Defines settings for the Telemetry Emitter.
 *
 */
public class TelemetryEmitterSettings {

    private BatchingSettingsResponse batching;
    private RetrySettingsResponse retry;

    /**
     * Create Telemetry Emitter Settings with batching and retry parameters.
     */
    public TelemetryEmitterSettings(final BatchingSettingsResponse batching, final RetrySettingsResponse retry) {
        this.batching = batching;
        this.retry = retry;
    }

    public BatchingSettingsResponse getBatchingSettingsResponse() {
        return batching;
    }

    /**
     * Replaces only this reference, so DefaultTelemetryEmitterSettings.cloneSettings instances
     * built around its shared static objects leave those defaults unchanged when swapped here.
     */
    public void setBatchingSettingsResponse(BatchingSettingsResponse batching) {
        this.batching = batching;
    }

    public RetrySettingsResponse getRetrySettingsResponse() {
        return retry;
    }

    public void setRetrySettingsResponse(RetrySettingsResponse retry) {
        this.retry = retry;
    }
}
