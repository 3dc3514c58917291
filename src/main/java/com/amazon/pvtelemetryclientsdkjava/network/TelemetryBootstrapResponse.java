package com.amazon.pvtelemetryclientsdkjava.network;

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
}
