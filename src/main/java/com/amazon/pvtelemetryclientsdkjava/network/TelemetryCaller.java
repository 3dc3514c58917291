package com.amazon.pvtelemetryclientsdkjava.network;

import com.amazon.pvtelemetryclientsdkjava.auth.AuthContext;
import com.amazon.pvtelemetryclientsdkjava.auth.AuthContextEndpointInfo;
import com.amazon.pvtelemetryclientsdkjava.auth.AuthTokenProvider;
import com.amazon.pvtelemetryclientsdkjava.config.BatchingSettingsResponseImpl;
import com.amazon.pvtelemetryclientsdkjava.config.EventConfigResponse;
import com.amazon.pvtelemetryclientsdkjava.config.EventConfigResponseImpl;
import com.amazon.pvtelemetryclientsdkjava.config.RetrySettingsResponseImpl;
import com.amazon.pvtelemetryclientsdkjava.config.TelemetryEmitterSettings;
import com.amazon.pvtelemetryclientsdkjava.types.PVBatch;
import com.amazon.pvtelemetryclientsdkjava.util.AsyncExecutor;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.brotli.BrotliInterceptor;

/**
 * Handles API calls to the telemetry endpoint for event reporting and bootstrapping.
 */
public class TelemetryCaller {

    // Status codes that shouldn't be retried
    private static final Set<Integer> NON_RETRYABLE_STATUS_CODES = new HashSet<>();
    static {
        // These codes map to MALFORMED_ERROR and are never retried. Every other non-2xx code,
        // including 401, 403 and 5xx, becomes TRANSIENT_ERROR and is retried.
        NON_RETRYABLE_STATUS_CODES.add(400);
        NON_RETRYABLE_STATUS_CODES.add(404);
        NON_RETRYABLE_STATUS_CODES.add(410);
    }

    // JSON media type
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    // HTTP client
    private final OkHttpClient httpClient;
    
    // Object mapper for JSON serialization/deserialization
    private final ObjectMapper objectMapper;

    // Auth token provider
    private final AuthTokenProvider authTokenProvider;

    // Endpoint and version info
    private final String endpoint;
    /**
     * Used as the last path segment of both the Bootstrap and Events URLs.
     */
    private final String schemaVersion;
    
    // Current emitter settings that can be updated from bootstrap and event responses
    private TelemetryEmitterSettings emitterSettings;

    private volatile TelemetryBootstrapResponse bootstrapResponse;

    /**
     * Creates a new TelemetryCaller.
     *
     * @param endpoint The telemetry endpoint
     * @param schemaVersion The schema version
     * @param emitterSettings Initial emitter settings
     */
    public TelemetryCaller(
            String endpoint,
            String schemaVersion,
            TelemetryEmitterSettings emitterSettings) {
        this.endpoint = endpoint;
        this.schemaVersion = schemaVersion;
        this.emitterSettings = emitterSettings;

        // Initialize HTTP client
        this.httpClient = new OkHttpClient.Builder()
                .addInterceptor(BrotliInterceptor.INSTANCE)
                .build();

        // Configure Jackson ObjectMapper
        this.objectMapper = new ObjectMapper();
        // Untyped JSON arrays deserialize to Object[] rather than List.
        this.objectMapper.enable(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY);
        // Unknown response fields are ignored, so convertValue and readValue tolerate extra server
        // fields.
        this.objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // An object with no serializable properties is written as {} instead of failing.
        this.objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Null fields are left out of the request JSON.
        this.objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Dates are written as numeric timestamps.
        this.objectMapper.enable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

        // Get auth token provider instance
        this.authTokenProvider = AuthTokenProvider.getInstance();
    }

    /**
     * Performs the bootstrap operation to register with the telemetry service.
     * This updates the emitter settings based on the response.
     *
     * @return A ListenableFuture that resolves to the app instance ID
     */
    /**
     * The last successful bootstrap response, or null before the first one.
     */
    public TelemetryBootstrapResponse getBootstrapResponse() {
        return bootstrapResponse;
    }

    public ListenableFuture<String> bootstrap() {
        // The future only completes with an app instance id. A non-retryable error escapes
        // retryWithSettings, is logged, and after one batching period a new retry sequence starts
        // with the delay reset to that period.
        return AsyncExecutor.getInstance().submit(() -> {
            // Retry the operation until success.
            while (true) {
                try {
                    // Retry up to Integer.MAX_VALUE
                    TelemetryBootstrapResponse response = retryWithSettings(
                            Integer.MAX_VALUE, this::callBootstrapApi);
                    
                    // Update emitter settings from response
                    validateAndSaveNewEmitterSettings(response);
                    bootstrapResponse = response;
                    
                    // Null when the body has no appInstanceId.
                    return response.getAppInstanceId();
                } catch (Exception e) {
                    System.out.printf("Failed to call /Bootstrap due to: %s -- will retry%n", e.getMessage());
                    Thread.sleep(emitterSettings.getBatchingSettingsResponse().getPeriod());
                }
            }
        });
    }

    /**
     * Internal method to call the bootstrap API.
     *
     * @return The bootstrap response
     * @throws TelemetryCallerError If the API call fails
     * @throws TelemetryResponseValidator.TelemetryResponseValidationError If the response validation fails
     */
    private TelemetryBootstrapResponse callBootstrapApi() throws Exception {
        // No method is set on the builder, so OkHttp sends a GET.
        try {
            // Create request
            Request request = new Request.Builder()
                    .url(String.format("https://%s/Bootstrap/%s", endpoint, schemaVersion))
                    .header("Content-Type", "application/json")
                    .build();

            // Execute request
            try (Response response = httpClient.newCall(request).execute()) {
                // buildErrorResponse decides whether a failing status is retryable.
                if (!response.isSuccessful()) {
                    throw buildErrorResponse(response);
                }

                if (response.body() == null) {
                    throw new TelemetryCallerError(
                            TelemetryCallerErrorType.UNKNOWN_ERROR,
                            "Bootstrap call response body is null",
                            null,
                            null);
                }

                // Parse response directly as a Map
                String responseBodyStr = response.body().string();
                // The body can be consumed only once, so it is read into a string first.
                Map<String, Object> responseBody = objectMapper.readValue(responseBodyStr, new TypeReference<Map<String, Object>>() {});
                
                // Extract fields from the response
                String appInstanceId = (String) responseBody.get("appInstanceId");
                
                // Extract batching settings
                BatchingSettingsResponseImpl batching = null;
                // If "batching" is not a JSON object, the cast fails. A missing depth or period
                // throws NullPointerException. Both end up as UNKNOWN_ERROR below.
                Map<String, Object> batchingMap = (Map<String, Object>) responseBody.get("batching");
                if (batchingMap != null) {
                    // Any JSON number is accepted; intValue truncates, so 2.7 becomes 2.
                    int depth = ((Number) batchingMap.get("depth")).intValue();
                    long period = ((Number) batchingMap.get("period")).longValue();
                    batching = new BatchingSettingsResponseImpl(depth, period);
                }
                
                // Extract retry settings
                RetrySettingsResponseImpl retry = null;
                Map<String, Object> retryMap = (Map<String, Object>) responseBody.get("retry");
                if (retryMap != null) {
                    long jitter = ((Number) retryMap.get("jitter")).longValue();
                    long max = ((Number) retryMap.get("max")).longValue();
                    double modifier = ((Number) retryMap.get("modifier")).doubleValue();
                    retry = new RetrySettingsResponseImpl(jitter, max, modifier);
                }
                
                // Extract per-event-type settings
                TelemetryBootstrapResponseImpl bootstrapResponse = new TelemetryBootstrapResponseImpl(appInstanceId, batching, retry);
                Map<String, Object> eventsMap = (Map<String, Object>) responseBody.get("events");
                if (eventsMap != null) {
                    Map<String, EventConfigResponse> eventConfig = new HashMap<>();
                    for (Map.Entry<String, Object> entry : eventsMap.entrySet()) {
                        Map<String, Object> eventMap = (Map<String, Object>) entry.getValue();
                        eventConfig.put(entry.getKey(), new EventConfigResponseImpl(
                                ((Number) eventMap.get("period")).longValue(),
                                (Boolean) eventMap.get("forceDispatch"),
                                (Boolean) eventMap.get("enabled")));
                    }
                    bootstrapResponse.setEventConfig(eventConfig);
                }

                // Create and return bootstrap response
                return bootstrapResponse;
            }
        } catch (Exception e) {
            // Errors with a type are passed through unchanged. Everything else, including I/O,
            // parse and cast failures, becomes UNKNOWN_ERROR, which retryWithSettings does not
            // retry.
            if (e instanceof TelemetryCallerError
                    || e instanceof TelemetryResponseValidator.TelemetryResponseValidationError) {
                throw e;
            }
            // The original exception is not attached; only its message survives.
            throw new TelemetryCallerError(
                    TelemetryCallerErrorType.UNKNOWN_ERROR,
                    String.format("Failed to bootstrap: %s", e.getMessage()),
                    null,
                    null);
        }
    }

    /**
     * Parses auth context from a map.
     *
     * @param contextMap The context map
     * @return The auth context
     */
    private AuthContext parseAuthContext(Map<String, Object> contextMap) {
        AuthContext context = new AuthContext();
        
        // Set endpoint info if present
        Map<String, String> endpointInfoMap = (Map<String, String>) contextMap.get("endpointInfo");
        if (endpointInfoMap != null) {
            AuthContextEndpointInfo endpointInfo = new AuthContextEndpointInfo();
            endpointInfo.setHost(endpointInfoMap.get("host"));
            endpointInfo.setPath(endpointInfoMap.get("path"));
            context.setEndpointInfo(endpointInfo);
        }
        
        // Set server params if present
        Map<String, String> serverParams = (Map<String, String>) contextMap.get("serverParams");
        context.setServerParams(serverParams);
        
        return context;
    }

    /**
     * Emits a batch of telemetry events to the telemetry endpoint.
     * Handles retries and error handling.
     *
     * @param batch The batch to emit
     * @return A ListenableFuture that completes when the batch is emitted
     */
    public ListenableFuture<Void> emit(PVBatch batch) {
        // Five attempts in total. A TelemetryCallerError propagates unchanged; anything else is
        // wrapped in a plain Exception.
        return AsyncExecutor.getInstance().submit(() -> {
            try {
                // Retry up to 5 times
                TelemetryResponse response = retryWithSettings(5, () -> callEventsApi(batch));
                
                // Update emitter settings from response
                validateAndSaveNewEmitterSettings(response);
                
                return null;
            } catch (Exception e) {
                if (e instanceof TelemetryCallerError) {
                    throw e;
                }
                throw new Exception(String.format("Failed to emit batch with unknown error: %s", e.getMessage()));
            }
        });
    }

    /**
     * Internal method to call the events API.
     *
     * @param batch The batch to emit
     * @return The telemetry response
     * @throws TelemetryCallerError If the API call fails
     */
    private TelemetryResponse callEventsApi(PVBatch batch) throws Exception {
        try {
            // Log batch details before serialization
            System.out.println("[Reporting flow] Preparing to serialize batch: " + 
                    "seq=" + batch.getSeq() + 
                    ", appInstanceId=" + batch.getAppInstanceId() + 
                    ", events=" + batch.getEvents().size());
            
            // Convert batch to JSON object
            Object jsonBatch = batch.toJSON();
            // MALFORMED_ERROR is non-retryable, so a null JSON batch stops after the first
            // attempt.
            if (jsonBatch == null) {
                throw new TelemetryCallerError(
                        TelemetryCallerErrorType.MALFORMED_ERROR,
                        "Batch JSON is null",
                        null,
                        null);
            }
            
            // Serialize using this caller's ObjectMapper
            String json = objectMapper.writeValueAsString(jsonBatch);
            System.out.println("[Reporting flow] Serialized batch JSON payload: " + json);

            // Create request
            RequestBody body = RequestBody.create(json, JSON);
            // Events are posted; bootstrap uses GET.
            Request request = new Request.Builder()
                    .url(String.format("https://%s/Events/%s", endpoint, schemaVersion))
                    .post(body)
                    .header("Content-Type", "application/json")
                    .build();
            
            // Log the request details
            System.out.println("[Reporting flow] Request headers: " + request.headers());
            System.out.println("[Reporting flow] Request body: " + json);

            // Execute request
            try (Response response = httpClient.newCall(request).execute()) {
                System.out.println("[Reporting flow] Response status code: " + response.code());
                // Prints the ResponseBody object, not its text; the text is read once further
                // down.
                System.out.println("[Reporting flow] Response body: " + response.body());
                
                if (!response.isSuccessful()) {
                    System.err.println("[Reporting flow] Request failed with status code: " + response.code());
                    System.err.println("[Reporting flow] Request payload was: " + json);
                    throw buildErrorResponse(response);
                }

                if (response.body() == null) {
                    throw new TelemetryCallerError(
                            TelemetryCallerErrorType.UNKNOWN_ERROR,
                            "Event reporting response body is null",
                            null,
                            null);
                }

                // Parse response body
                String responseBody = response.body().string();
                System.out.println("[Reporting flow] Response body content: " + responseBody);
                
                // Handle empty response case
                JsonNode jsonNode = objectMapper.readTree(responseBody);
                System.out.println("[Reporting flow] Parsed JSON response: " + jsonNode.toString());
                
                // An empty object or array yields a response with null retry and batching.
                if (jsonNode.isEmpty()) {
                    System.out.println("[Reporting flow] Received empty JSON response, using default response");
                    // Create and return default empty TelemetryResponseImpl
                    return new TelemetryResponseImpl(null, null);
                }
                
                // Unknown fields are ignored because of the mapper setting in the constructor.
                return objectMapper.convertValue(jsonNode, TelemetryResponseImpl.class);
            }
        } catch (Exception e) {
            // Enhanced error logging
            System.err.println("[Reporting flow ERROR] Exception type: " + e.getClass().getName());
            System.err.println("[Reporting flow ERROR] Message: " + e.getMessage());
            if (e.getCause() != null) {
                System.err.println("[Reporting flow ERROR] Cause: " + e.getCause().getMessage());
            }
            e.printStackTrace();
            
            // Add JSON serialization debug info
            if (e instanceof JsonProcessingException) {
                System.err.println("[Reporting flow] JSON serialization failed: " + e.getMessage());
                System.err.println("[Reporting flow] Problem location: " + ((JsonProcessingException) e).getLocation());
                System.err.println("[Reporting flow] Original content: " + batch);
            }
            System.err.println("[Reporting flow ERROR] Failed to emit batch: " + e.getClass().getName() + ": " + e.getMessage());
            if (e.getCause() != null) {
                System.err.println("[Reporting flow ERROR] Caused by: " + e.getCause().getMessage());
            }
            
            // Service errors should not be wrapped
            if (e instanceof TelemetryCallerError) {
                // Typed errors keep their type so retryWithSettings can tell transient from
                // malformed failures.
                throw e;
            }
            // Wrapped failures become UNKNOWN_ERROR and are not retried.
            throw new TelemetryCallerError(
                    TelemetryCallerErrorType.UNKNOWN_ERROR,
                    String.format("Failed to emit batch: %s", e.getMessage()),
                    null,
                    null);
        }
    }

    /**
     * Functional interface for operations that can be retried.
     */
    @FunctionalInterface
    private interface RetryableOperation<T> {
        /**
         * May throw any exception; only a TelemetryCallerError whose type is not TRANSIENT_ERROR
         * stops the retries.
         */
        T execute() throws Exception;
    }

    /**
     * Retries an operation according to the current retry settings.
     *
     * @param maxRetries The maximum number of attempts
     * @param operation The operation to retry
     * @return The result of the operation
     * @throws Exception If the operation fails with a non-retryable error or after all attempts
     */
    private <T> T retryWithSettings(int maxRetries, RetryableOperation<T> operation) throws Exception {
        // The first delay is the batching period, not a retry setting. Modifier and max are
        // re-read on each step, so settings saved mid-sequence affect later waits.
        long delayMs = emitterSettings.getBatchingSettingsResponse().getPeriod();
        int retries = 0;
        // The first wait has no jitter; jitter applies from the second wait on.
        long jitter = 0;

        while (true) {
            try {
                return operation.execute();
            } catch (Exception e) {
                // Counts attempts including the first, so maxRetries is the total number of calls.
                retries++;

                // Non-retryable errors are rethrown as they are
                if (isNonRetryableError(e)) {
                    // Rethrown as is, without wrapping.
                    throw e;
                }

                // Attempts exhausted
                if (retries >= maxRetries) {
                    // Example with period 1000, modifier 2, max 8000 and 5 attempts: waits are
                    // 1000, 2000±j, 4000±j and 8000±j, then the fifth failure ends here with the
                    // last exception as cause.
                    throw new TelemetryCallerError(
                            TelemetryCallerErrorType.TRANSIENT_ERROR,
                            String.format("Failed after %d attempts: %s", maxRetries, e.getMessage()),
                            maxRetries,
                            e);
                }

                // Wait with exponential backoff + jitter before retrying
                Thread.sleep(jitter + delayMs);

                // Update delay and jitter for next retry
                delayMs = getPreJitterNextAttemptTime(delayMs);
                jitter = getJitter();
            }
        }
    }

    /**
     * Builds an error response from an HTTP response.
     *
     * @param response The HTTP response
     * @return The telemetry caller error
     */
    private TelemetryCallerError buildErrorResponse(Response response) {
        int statusCode = response.code();
        
        if (NON_RETRYABLE_STATUS_CODES.contains(statusCode)) {
            return new TelemetryCallerError(
                    TelemetryCallerErrorType.MALFORMED_ERROR,
                    String.format("Failed to emit batch due to malformed content with code=%d", statusCode),
                    null,
                    null);
        }
        
        return new TelemetryCallerError(
                TelemetryCallerErrorType.TRANSIENT_ERROR,
                String.format("Failed to emit batch with transient code=%d", statusCode),
                null,
                null);
    }

    /**
     * Gets the next delay time before jitter is applied.
     * Uses exponential backoff with a maximum cap.
     *
     * @param period The current period
     * @return The next delay time in milliseconds
     */
    private long getPreJitterNextAttemptTime(long period) {
        // The cast truncates. With period 1500, modifier 1.5 and max 2000, the next delay is
        // min(2250, 2000) = 2000.
        return Math.min(
                (long)(period * emitterSettings.getRetrySettingsResponse().getModifier()),
                emitterSettings.getRetrySettingsResponse().getMax());
    }

    /**
     * Gets a random jitter value for retry delay.
     *
     * @return A jitter value in milliseconds
     */
    private long getJitter() {
        long jitterRange = emitterSettings.getRetrySettingsResponse().getJitter();
        // Uniform over [-jitterRange, jitterRange]; a value of 250 gives -250 to 250, and negative
        // values shorten the wait.
        return Math.round(Math.random() * (jitterRange - (-jitterRange)) + (-jitterRange));
    }

    /**
     * Checks if an exception represents a non-retryable error.
     *
     * @param e The exception to check
     * @return true if the error is non-retryable, false otherwise
     */
    private boolean isNonRetryableError(Exception e) {
        // Exceptions that are not TelemetryCallerError count as retryable.
        return e instanceof TelemetryCallerError &&
                ((TelemetryCallerError) e).getType() != TelemetryCallerErrorType.TRANSIENT_ERROR;
    }

    /**
     * Validates the response from the server and updates emitter settings if needed.
     *
     * @param response The response to validate
     */
    private void validateAndSaveNewEmitterSettings(Object response) {
        // No response means the current settings stay.
        if (response == null) {
            System.out.println("No emitter settings provided by endpoint.");
            return;
        }

        try {
            // Check for empty JSON response
            if (response instanceof String) {
                // bootstrap and emit pass TelemetryResponse objects, so the String, JsonNode and
                // Map branches only apply to other argument types.
                response = objectMapper.readTree((String) response);
            }
            
            // Check for empty JSON object
            if (response instanceof JsonNode && ((JsonNode)response).isEmpty()) {
                System.out.println("[Settings] Received empty JSON response, keeping existing settings");
                return;
            }
            
            // Check for empty map
            if (response instanceof Map && ((Map<?, ?>)response).isEmpty()) {
                System.out.println("[Settings] Received empty Map response, keeping existing settings");
                return;
            }
            
            // Validate the response
            TelemetryResponse validatedResponse = TelemetryResponseValidator.validateTelemetryResponse(response);
            
            // Update emitter settings if present in the response
            if (validatedResponse.getRetry() != null) {
                // Retry and batching are replaced independently; a section absent from the
                // response keeps its previous value.
                emitterSettings.setRetrySettingsResponse(validatedResponse.getRetry());
            }
            
            if (validatedResponse.getBatching() != null) {
                emitterSettings.setBatchingSettingsResponse(validatedResponse.getBatching());
            }
        } catch (TelemetryResponseValidator.TelemetryResponseValidationError e) {
            // Validation failures are only logged, so emit and bootstrap still succeed with the
            // previous settings.
            System.out.printf("Failed to validate endpoint response due to: %s%n", e.getMessage());
        } catch (Exception e) {
            System.out.printf("Telemetry validation through an unknown error: %s%n", e.getMessage());
        }
    }
}
