/*
 * Mutable holder for the batching and retry settings of a telemetry response, where either or both
 * may be null. TelemetryResponseValidator builds it with both set to null whenever a response is
 * missing or invalid. The equals, hashCode and toString methods are based on the two fields.
 */
package com.amazon.pvtelemetryclientsdkjava.network;

import com.amazon.pvtelemetryclientsdkjava.config.BatchingSettingsResponse;
import com.amazon.pvtelemetryclientsdkjava.config.RetrySettingsResponse;

import java.util.Objects;

/**
 * Implementation of TelemetryResponse.
 *
 */
public class TelemetryResponseImpl implements TelemetryResponse {
    /**
     * Null means the response carried no batching section, or the whole response was replaced by
     * the default.
     */
    private BatchingSettingsResponse batching;
    private RetrySettingsResponse retry;
    
    /**
     * Creates an empty response.
     */
    public TelemetryResponseImpl() {
    }
    
    /**
     * Creates a response with the given settings.
     */
    public TelemetryResponseImpl(BatchingSettingsResponse batching, RetrySettingsResponse retry) {
        this.batching = batching;
        this.retry = retry;
    }
    
    @Override
    public BatchingSettingsResponse getBatching() {
        return batching;
    }
    
    public void setBatching(BatchingSettingsResponse batching) {
        this.batching = batching;
    }
    
    @Override
    public RetrySettingsResponse getRetry() {
        return retry;
    }
    
    public void setRetry(RetrySettingsResponse retry) {
        this.retry = retry;
    }
    
    @Override
    public String toString() {
        return "TelemetryResponseImpl{" +
               "batching=" + batching +
               ", retry=" + retry +
               '}';
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass is never equal to this class, even
        // with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        
        TelemetryResponseImpl that = (TelemetryResponseImpl) o;
        return Objects.equals(batching, that.batching) &&
               Objects.equals(retry, that.retry);
    }
    
    @Override
    public int hashCode() {
        // Null fields count as 0, so two empty responses both hash to 0 and are also equal. The
        // hash changes when a setter is called, so an instance should not be mutated while it is a
        // key in a hash-based collection.
        int result = batching != null ? batching.hashCode() : 0;
        result = 31 * result + (retry != null ? retry.hashCode() : 0);
        return result;
    }
}
