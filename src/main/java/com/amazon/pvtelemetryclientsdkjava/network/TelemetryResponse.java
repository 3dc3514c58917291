package com.amazon.pvtelemetryclientsdkjava.network;

import com.amazon.pvtelemetryclientsdkjava.config.BatchingSettingsResponse;
import com.amazon.pvtelemetryclientsdkjava.config.RetrySettingsResponse;

/**
 * Interface for telemetry response objects.
 *
 */
public interface TelemetryResponse {
    
    /**
     * Gets the batching settings from the response.
     * @return The batching settings response or null if not present
     */
    BatchingSettingsResponse getBatching();
    
    /**
     * Gets the retry settings from the response.
     * @return The retry settings response or null if not present
     */
    RetrySettingsResponse getRetry();
}
