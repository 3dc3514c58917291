package com.amazon.pvtelemetryclientsdkjava.network;

import com.amazon.pvtelemetryclientsdkjava.config.EventConfigResponse;

import java.util.Map;

/**
 * Response from the bootstrap API endpoint.
 */
public interface TelemetryBootstrapResponse extends TelemetryResponse {
    /**
     * Gets the app instance ID from the response.
     *
     * @return The app instance ID
     */
    String getAppInstanceId();

    Map<String, EventConfigResponse> getEventConfig();
}
