/*
 * Fetches an authentication token by POSTing a JSON body over HTTPS on a background task from
 * AsyncExecutor. The returned ListenableFuture completes with the raw response text, unparsed, or
 * fails with a RuntimeException that wraps the cause. The HTTP client and Jackson mapper are built
 * once per instance and reused for every call.
 */
package com.amazon.pvtelemetryclientsdkjava.auth;

import com.amazon.pvtelemetryclientsdkjava.util.AsyncExecutor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LefsClient {
    /**
     * Media type attached to the request body; the explicit Content-Type header below carries the
     * same value.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    
    private final String lefsHost;
    private final String lefsPath;
    private final OkHttpClient httpClient;
    private final ObjectMapper objectMapper;

    public LefsClient(String lefsHost, String lefsPath) {
        this.lefsHost = lefsHost;
        this.lefsPath = lefsPath;
        this.httpClient = new OkHttpClient.Builder().build();
        this.objectMapper = new ObjectMapper();
    }

    public ListenableFuture<String> getAuthToken(Map<String, String> requestParams) {
        return AsyncExecutor.getInstance().submit(() -> {
            try {
                // Build URL with query parameters
                String url = String.format("https://%s%s?version=1&deviceTypeId=%s&deviceId=%s&firmware=%s", 
                    lefsHost, 
                    lefsPath, 
                    "YOUR_DEVICE_TYPE_ID", 
                    "test",
                    "TPSGENERATOR");

                // Build request body
                Map<String, Object> body = new HashMap<>();
                // The body serializes to {"requestParams": {...}, "payload": {"metadata": {}}},
                // and a null requestParams map becomes JSON null.
                body.put("requestParams", requestParams);
                Map<String, Object> payload = new HashMap<>();
                payload.put("metadata", new HashMap<>());
                body.put("payload", payload);

                // Convert to JSON
                String jsonBody = objectMapper.writeValueAsString(body);
                
                // Build request
                Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("x-atv-id", "TelemetrySDK-3.1")
                    .post(RequestBody.create(jsonBody, JSON))
                    .build();

                // Execute request
                try (Response response = httpClient.newCall(request).execute()) {
                    // isSuccessful accepts only codes 200 to 299, and any other code fails the
                    // task.
                    if (!response.isSuccessful()) {
                        throw new RuntimeException("LEFS request failed with status: " + response.code());
                    }
                    
                    if (response.body() == null) {
                        throw new RuntimeException("LEFS response body is null");
                    }
                    
                    // string() reads the whole body, and the try-with-resources closes the
                    // response afterwards.
                    String responseBody = response.body().string();
                    if (responseBody.isEmpty()) {
                        throw new RuntimeException("LEFS response body is empty");
                    }
                    
                    return responseBody;
                }
            } catch (Exception e) {
                // This also catches the RuntimeExceptions thrown above, so callers always see this
                // message with the specific failure as its cause.
                throw new RuntimeException("Failed to get LEFS auth token", e);
            }
        });
    }
}
