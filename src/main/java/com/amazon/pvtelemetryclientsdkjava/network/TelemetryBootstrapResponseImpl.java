package com.amazon.pvtelemetryclientsdkjava.network;

import com.amazon.pvtelemetryclientsdkjava.config.BatchingSettingsResponse;
import com.amazon.pvtelemetryclientsdkjava.config.RetrySettingsResponse;
import com.amazon.pvtelemetryclientsdkjava.config.EventConfigResponse;

import java.util.Map;

/**
 * Implementation of TelemetryBootstrapResponse.
 */
public class TelemetryBootstrapResponseImpl implements TelemetryBootstrapResponse {
    /**
     * Fields are mutable and may all be null. callBootstrapApi passes null batching or retry when
     * the response body lacks that section.
     */
    private String appInstanceId;
    private BatchingSettingsResponse batching;
    private RetrySettingsResponse retry;
    private Map<String, EventConfigResponse> eventConfig;

    /**
     * Constructs a new TelemetryBootstrapResponse.
     *
     * @param appInstanceId The app instance ID
     * @param batching The batching settings
     * @param retry The retry settings
     */
    public TelemetryBootstrapResponseImpl(
            String appInstanceId,
            BatchingSettingsResponse batching,
            RetrySettingsResponse retry) {
        // No null checks; a null settings object means the response carries no update for it.
        this.appInstanceId = appInstanceId;
        this.batching = batching;
        this.retry = retry;
    }

    /**
     * Default constructor.
     */
    public TelemetryBootstrapResponseImpl() {
    }

    @Override
    public String getAppInstanceId() {
        return appInstanceId;
    }

    /**
     * Sets the app instance ID.
     *
     * @param appInstanceId The app instance ID
     */
    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    /**
     * A null result tells validateAndSaveNewEmitterSettings to keep the current batching settings.
     */
    @Override
    public BatchingSettingsResponse getBatching() {
        return batching;
    }

    /**
     * Sets the batching settings.
     *
     * @param batching The batching settings
     */
    public void setBatching(BatchingSettingsResponse batching) {
        this.batching = batching;
    }

    /**
     * A null result tells validateAndSaveNewEmitterSettings to keep the current retry settings.
     */
    @Override
    public RetrySettingsResponse getRetry() {
        return retry;
    }

    /**
     * Sets the retry settings.
     *
     * @param retry The retry settings
     */
    public void setRetry(RetrySettingsResponse retry) {
        this.retry = retry;
    }

    @Override
    public Map<String, EventConfigResponse> getEventConfig() {
        return eventConfig;
    }

    public void setEventConfig(Map<String, EventConfigResponse> eventConfig) {
        this.eventConfig = eventConfig;
    }
}
