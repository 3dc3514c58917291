/*
 * Turns raw parsed responses, either Maps or Jackson JsonNodes, into typed settings objects. Both
 * public methods share the private batching and retry checks, which throw
 * TelemetryResponseValidationError on the first bad field. The two entry points handle that error
 * differently. The bootstrap path is strict: it requires every section and lets the error reach
 * its caller. The telemetry path is lenient: its sections are optional, and any failure is caught
 * and replaced by a response whose batching and retry are both null.
 */
package com.amazon.pvtelemetryclientsdkjava.network;

import com.amazon.pvtelemetryclientsdkjava.config.BatchingSettingsResponse;
import com.amazon.pvtelemetryclientsdkjava.config.BatchingSettingsResponseImpl;
import com.amazon.pvtelemetryclientsdkjava.config.RetrySettingsResponse;
import com.amazon.pvtelemetryclientsdkjava.config.RetrySettingsResponseImpl;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * Validates telemetry-specific service responses.
 *
 */
public class TelemetryResponseValidator {
    
    /**
     * The class has only static methods, so it is never instantiated.
     */
    private TelemetryResponseValidator() {
        // Private constructor to prevent instantiation
    }
    
    /**
     * Validates and converts bootstrap API response.
     * @param response The response to validate
     * @return Validated TelemetryBootstrapResponse
     * @throws TelemetryResponseValidationError if validation fails
     */
    public static TelemetryBootstrapResponse validateBootstrapResponse(Object response) {
        // A null response also fails this check, so bootstrap rejects null instead of supplying a
        // default.
        if (!(response instanceof Map)) {
            throw new TelemetryResponseValidationError("Bootstrap response must be an object");
        }
        
        // The cast is unchecked, so the keys are not verified to be strings. Lookups only use
        // string keys.
        Map<String, Object> responseMap = (Map<String, Object>) response;
        
        // Validate appInstanceId
        Object appInstanceId = responseMap.get("appInstanceId");
        // Rejects a missing key, a value that is not a string, and the empty string "".
        if (!(appInstanceId instanceof String) || ((String) appInstanceId).isEmpty()) {
            throw new TelemetryResponseValidationError("Bootstrap response must have a non-empty appInstanceId string");
        }
        
        // Validate batching settings
        BatchingSettingsResponse batching = validateBatchingSettings(responseMap.get("batching"));
        
        // Validate retry settings
        RetrySettingsResponse retry = validateRetrySettings(responseMap.get("retry"));
        
        // Reaching this point means both sections were present. A missing "batching" or "retry"
        // key yields null, which the private validators reject as not being an object.
        return new TelemetryBootstrapResponseImpl((String) appInstanceId, batching, retry);
    }
    
    /**
     * Validates and converts telemetry API response.
     * @param response The response to validate
     * @return Validated TelemetryResponse, or a default response if invalid
     */
    public static TelemetryResponse validateTelemetryResponse(Object response) {
        // This method never throws for bad input. Every failure path returns a fresh
        // TelemetryResponseImpl with null batching and null retry.
        if (response == null) {
            System.out.println("[Validation] Received null response, using default response");
            return new TelemetryResponseImpl(null, null);
        }
        
        try {
            // Handle empty JsonNode
            if (response instanceof JsonNode) {
                JsonNode jsonNode = (JsonNode) response;
                // isEmpty is true for a node with no children, such as {}, so it gets the default
                // without being converted.
                if (jsonNode.isEmpty()) {
                    System.out.println("[Validation] Received empty JsonNode, using default response");
                    return new TelemetryResponseImpl(null, null);
                }
            }
            
            // Handle empty Map
            if (response instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) response;
                if (map.isEmpty()) {
                    System.out.println("[Validation] Received empty Map, using default response");
                    return new TelemetryResponseImpl(null, null);
                }
            }
            
            // Convert JsonNode to Map if needed
            Map<String, Object> responseMap;
            if (response instanceof JsonNode) {
                // Conversion to a Map only works for an object node. For an array such as [1], the
                // conversion throws, and the catch below returns the default.
                ObjectMapper mapper = new ObjectMapper();
                responseMap = mapper.convertValue(response, 
                    new TypeReference<Map<String, Object>>() {});
            } else if (response instanceof Map) {
                responseMap = (Map<String, Object>) response;
            } else {
                // Unknown type, return default
                System.out.println("[Validation] Received unexpected response type, using default response");
                return new TelemetryResponseImpl(null, null);
            }
            
            BatchingSettingsResponse batching = null;
            // A missing key leaves the section null. A key that is present must still be valid.
            // For example, {"batching":{"depth":10,"period":500},"retry":{"max":0}} fails on
            // retry, and the catch then discards the valid batching as well.
            if (responseMap.containsKey("batching")) {
                batching = validateBatchingSettings(responseMap.get("batching"));
            }
            
            RetrySettingsResponse retry = null;
            if (responseMap.containsKey("retry")) {
                retry = validateRetrySettings(responseMap.get("retry"));
            }
            
            return new TelemetryResponseImpl(batching, retry);
        } catch (Exception error) {
            System.out.println("[Validation] Failed to parse response: " + error.getMessage() + ", using default response");
            return new TelemetryResponseImpl(null, null);
        }
    }
    
    private static BatchingSettingsResponse validateBatchingSettings(Object batching) {
        if (!(batching instanceof Map)) {
            throw new TelemetryResponseValidationError("Batching settings must be an object");
        }
        
        Map<String, Object> batchingMap = (Map<String, Object>) batching;
        
        Object depth = batchingMap.get("depth");
        // Strings such as "10" are rejected because only Number instances pass. Positivity is
        // tested on the double value before narrowing.
        if (!(depth instanceof Number) || ((Number) depth).doubleValue() <= 0) {
            throw new TelemetryResponseValidationError("Batching settings must have a positive numeric depth");
        }
        
        Object period = batchingMap.get("period");
        if (!(period instanceof Number) || ((Number) period).doubleValue() <= 0) {
            throw new TelemetryResponseValidationError("Batching settings must have a positive numeric period");
        }
        
        // Depth is narrowed to int and period to long. For example, depth 25 and period 1000.0
        // become 25 and 1000L.
        return new BatchingSettingsResponseImpl(((Number) depth).intValue(), ((Number) period).longValue());
    }
    
    private static RetrySettingsResponse validateRetrySettings(Object retry) {
        if (!(retry instanceof Map)) {
            throw new TelemetryResponseValidationError("Retry settings must be an object");
        }
        
        Map<String, Object> retryMap = (Map<String, Object>) retry;
        
        Object jitter = retryMap.get("jitter");
        // Jitter may be 0, while max must be above 0 and modifier at least 1. For example, jitter
        // 0, max 5 and modifier 1.5 pass, but modifier 0.9 is rejected.
        if (!(jitter instanceof Number) || ((Number) jitter).doubleValue() < 0) {
            throw new TelemetryResponseValidationError("Retry settings must have a non-negative jitter.");
        }
        
        Object max = retryMap.get("max");
        if (!(max instanceof Number) || ((Number) max).doubleValue() <= 0) {
            throw new TelemetryResponseValidationError("Retry settings must have a positive numeric max value.");
        }
        
        Object modifier = retryMap.get("modifier");
        if (!(modifier instanceof Number) || ((Number) modifier).doubleValue() < 1) {
            throw new TelemetryResponseValidationError("Retry setting modifier must be greater than or equal to one.");
        }
        
        // Jitter and max are narrowed to long, while modifier keeps its fractional part as a
        // double.
        return new RetrySettingsResponseImpl(((Number) jitter).longValue(), ((Number) max).longValue(), ((Number) modifier).doubleValue());
    }
    
    /**
     * Being a RuntimeException, it passes out of validateBootstrapResponse without a throws
     * clause, and the generic catch in validateTelemetryResponse also absorbs it.
     */
    public static class TelemetryResponseValidationError extends RuntimeException {
        public TelemetryResponseValidationError(String message) {
            super(message);
        }
    }
}
