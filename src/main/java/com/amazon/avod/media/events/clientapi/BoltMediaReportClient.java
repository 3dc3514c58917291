/*
 * Sends media-event reports and bootstrap requests over HTTP and turns the responses into
 * BootstrapConfig and UpdateConfig objects. bootstrap issues a GET and submitReport a POST, and
 * both pass through request, which runs the call synchronously on the ServiceClient. request maps
 * failures to InvalidRequestException (a 4xx status or a request that cannot be built) or to
 * ServerResponseException (anything else). Endpoint, path, URL parameters and the gzip setting
 * come from MediaReportClientConfig, copied once into fields by cacheConfigs on first use.
 * submitReport serializes the report into one JSON object, optionally posts it to a test endpoint
 * whose InvalidRequestException and ServerResponseException are logged rather than thrown, then
 * posts it to the main endpoint and returns that UpdateConfig.
 */
package com.amazon.avod.media.events.clientapi;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.http.HttpStatusCodeException;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.json.JacksonResponseParser;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.SerializationUtils;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import okhttp3.MediaType;

/**
 * Concrete implementation of MediaReportClient using Bolt as the underlying http client.
 */
public class BoltMediaReportClient implements MediaReportClient {

    /**
     * Content type for every POST body, including the gzipped one, where the Content-Encoding
     * header marks the compression instead.
     */
    private final MediaType mMediaTypeApplicationJson = MediaType.parse("application/json; charset=utf-8");
    private final PlaybackHttpRequestBuilderFactory mRequestFactory;
    private final JsonFactory mJsonFactory;
    private final ServiceClient mServiceClient;
    private final MediaReportClientConfig mClientConfig;
    private final JacksonResponseParser<BootstrapConfig> mBootstrapResponseParser;
    private final JacksonResponseParser<UpdateConfig> mUpdateResponseParser;
    // sync caches
    private boolean mAreConfigsCached = false;
    /**
     * Copies of MediaReportClientConfig values, filled by cacheConfigs on first use; until then
     * they are null or false, so every method that reads them calls cacheConfigs first.
     */
    private boolean mIsAloysiusGZIPCompressionEnabled;
    private boolean mIsTestEndpointReportingEnabled;
    private Map<String, String> mUrlParams;
    private Map<String, String> mTestEndpointUrlParams;
    private String mProtocol;
    private String mDomain;
    private String mTestEndpointProtocol;
    private String mTestEndpointDomain;
    private String mSchemaVersion;
    private String mTestEndpointPath;

    /**
     * Built by dependency injection; the two response parsers are created once here and reused by
     * every request of their type.
     */
    @Inject
    public BoltMediaReportClient(@Nonnull final PlaybackHttpRequestBuilderFactory requestFactory,
                                 @Nonnull final JsonFactory jsonFactory,
                                 @Nonnull final ServiceClient serviceClient,
                                 @Nonnull final MediaReportClientConfig clientConfig) {
        mRequestFactory = Preconditions.checkNotNull(requestFactory, "requestFactory");
        mJsonFactory = Preconditions.checkNotNull(jsonFactory, "jsonFactory");
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");

        mClientConfig = Preconditions.checkNotNull(clientConfig, "clientConfig");

        mBootstrapResponseParser = new JacksonResponseParser<BootstrapConfig>(BootstrapConfig.class);
        mUpdateResponseParser = new JacksonResponseParser<UpdateConfig>(UpdateConfig.class);
    }

    /**
     * Reads each config value once and keeps it for the lifetime of this instance, so a config
     * change after the first call is not seen here. Every method that reads the cached fields
     * calls this first, so they can be called in any order.
     */
    private void cacheConfigs() {
        if (!mAreConfigsCached) {
            mAreConfigsCached = true;
            mIsAloysiusGZIPCompressionEnabled = mClientConfig.isAloysiusGZIPCompressionEnabled();
            mIsTestEndpointReportingEnabled = mClientConfig.isTestEndpointReportingEnabled();

            mUrlParams = mClientConfig.getUrlParams();
            mTestEndpointPath = mClientConfig.getTestEndpointPath();
            mTestEndpointUrlParams =  mClientConfig.getTestEndpointUrlParams();
            mProtocol = mClientConfig.getProtocol();
            mDomain = mClientConfig.getDomain();
            mTestEndpointProtocol = mClientConfig.getTestEndpointProtocol();
            mTestEndpointDomain = mClientConfig.getTestEndpointDomain();
            mSchemaVersion = mClientConfig.getSchemaVersion();
        }
    }

    /**
     * Fetches the bootstrapping configuration from the bootstrap endpoint.
     *
     * @return the bootstrap config needed to batch and dispatch events.
     */
    @Override
    @Nonnull
    public BootstrapConfig bootstrap() throws InvalidRequestException, ServerResponseException {
        PlayerDLog.devf("calling aloysius bootstrap endpoint");
        cacheConfigs();
        return request(mRequestFactory.<BootstrapConfig>create()
                .setOverriddenEndpoint(createEndpoint())
                .setUrlPath(createUri("Bootstrap"))
                .setHttpMethod(Request.HttpMethod.GET)
                .setResponseParser(mBootstrapResponseParser));
    }

    /**
     * Submits a batch of media events to the external service.
     *
     * @param mediaReport the report containing a list of media events.
     * @return the bootstrap config changes, if any, for batching and dispatch events.
     */
    @Override
    public UpdateConfig submitReport(@Nonnull final MediaReport mediaReport) throws
            InvalidRequestException, ServerResponseException {

        Preconditions.checkNotNull(mediaReport, "mediaReport");
        PlayerDLog.devf("preparing to call aloysius events endpoint");
        cacheConfigs();
        // Serialized outside the try, so a JSON generation failure reaches the caller as the
        // InvalidRequestException thrown by createMediaReportJsonPayload, not as the gzip one
        // below.
        final String jsonString = createMediaReportJsonPayload(mediaReport);
        try {
            PlayerDLog.devf("submitting aloysius batch, number of events: %d, payload: %s",
                            mediaReport.getEvents().size(),
                            jsonString);

            // The test copy carries the same JSON and is sent before the main report on the
            // calling thread, so when enabled it adds its own latency to every submission.
            if (mIsTestEndpointReportingEnabled) {
                submitTestReport(jsonString);
            }
            return buildReport(createEndpoint(), createUri("Events"), mUrlParams, jsonString);
        } catch (final IOException e) {
            PlayerDLog.errorf("Cannot serialize string %s", jsonString);
            throw new InvalidRequestException("Cannot GZIP payload", e, mediaReport);
        }
    }

    /**
     * Submission to the test endpoint, wrapped in a try catch so that request failures
     * from the test endpoint do not impact the actual media reporting flow.
     *
     * @param jsonPayload to be posted to test endpoints
     */
    private void submitTestReport(@Nonnull final String jsonPayload) throws IOException {
        Preconditions.checkNotNull(jsonPayload, "jsonPayload");
        cacheConfigs();
        try {
            // Unlike the main report, the path comes straight from config with no schema version
            // added, the test URL parameters replace the main ones, and the returned UpdateConfig
            // is discarded.
            buildReport(
                    createTestEndpoint(),
                    mTestEndpointPath,
                    mTestEndpointUrlParams,
                    jsonPayload);
        } catch (final InvalidRequestException | ServerResponseException e) {
            PlayerDLog.exceptionf(e, "Unable to report events to Aloysius test endpoint");
        }
    }

    /**
     * Shared by the main and test submissions: builds a POST of the JSON payload to endpoint plus
     * urlPath, with urlParameter as the URL parameter map, gzipped or plain according to config,
     * and returns the parsed UpdateConfig.
     */
    private UpdateConfig buildReport(
            @Nonnull final String endpoint,
            @Nonnull final String urlPath,
            @Nonnull final Map<String, String> urlParameter,
            @Nonnull final String jsonPayload) throws InvalidRequestException, ServerResponseException, IOException {
        cacheConfigs();
        if (mIsAloysiusGZIPCompressionEnabled) {
            // Compresses the UTF-8 bytes of the payload, and Content-Length is the compressed
            // size: a 2000-character ASCII payload that compresses to 350 bytes is sent with
            // Content-Length 350.
            final byte[] gzipByteArray = SerializationUtils.gzipStringToBytes(StandardCharsets.UTF_8, jsonPayload);
            final Map<String, Optional<String>> headers = Maps.newHashMap();
            headers.put("Content-Encoding", Optional.of("gzip"));
            headers.put("Content-Length", Optional.of(String.valueOf(gzipByteArray.length)));
            return request(mRequestFactory.<UpdateConfig>create()
                    .setOverriddenEndpoint(endpoint)
                    .setUrlPath(urlPath)
                    .setUrlParamMap(urlParameter)
                    .setHttpMethod(Request.HttpMethod.POST)
                    .setBody(Request.Body.createByteArrayBody(mMediaTypeApplicationJson, gzipByteArray))
                    .setHeaders(headers)
                    .setResponseParser(mUpdateResponseParser));
        } else {
            // Without compression the body is the JSON string itself and no extra headers are set.
            return request(mRequestFactory.<UpdateConfig>create()
                    .setOverriddenEndpoint(endpoint)
                    .setUrlPath(urlPath)
                    .setUrlParamMap(urlParameter)
                    .setHttpMethod(Request.HttpMethod.POST)
                    .setBody(Request.Body.create(mMediaTypeApplicationJson, jsonPayload))
                    .setResponseParser(mUpdateResponseParser));
        }
    }

    private String createMediaReportJsonPayload(final MediaReport mediaReport) throws InvalidRequestException {
        cacheConfigs();
        try {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Writes UTF-8 into an in-memory buffer, producing one object with the fields
            // appInstanceId, clientPublishTimestamp, clientPublishRelativeTime and events, in that
            // order.
            final JsonGenerator jsonGenerator = mJsonFactory.createGenerator(outputStream, JsonEncoding.UTF8);
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField("appInstanceId", mediaReport.getAppInstanceId());
            jsonGenerator.writeNumberField("clientPublishTimestamp", mediaReport.getTimestamp());
            // Milliseconds taken from System.nanoTime, a monotonic clock with an arbitrary origin,
            // so only differences between values from the same process are meaningful.
            jsonGenerator.writeNumberField("clientPublishRelativeTime", TimeUnit.NANOSECONDS.toMillis(System.nanoTime()));
            jsonGenerator.writeArrayFieldStart("events");
            for (final String mediaEvent : mediaReport.getEvents()) {
                // Each event string is copied into the array verbatim and not validated, so it
                // must already be one complete JSON value; an empty list yields "events": [].
                jsonGenerator.writeRawValue(mediaEvent);
            }
            jsonGenerator.writeEndArray();
            jsonGenerator.writeEndObject();
            // Closing flushes the generator's buffered output into the stream; reading the stream
            // before this could miss part of the JSON.
            jsonGenerator.close();
            return outputStream.toString(Charsets.UTF_8.name());
        } catch (final IOException e) {
            // No response exists at this point, so the response object is null.
            throw new InvalidRequestException("error while creating the mediaReport json payload", e, null);
        }
    }

    /**
     * Runs one request synchronously and classifies the outcome: success returns the parsed value,
     * a failure caused by an HTTP 4xx status gives InvalidRequestException, and any other failure,
     * HTTP or not, gives ServerResponseException so the caller may retry.
     */
    private <T> T request(final PlaybackHttpRequestBuilder<T> builder) throws InvalidRequestException, ServerResponseException {
        cacheConfigs();
        try {
            // No authentication is attached to these requests
            final Request<T> request = builder.setAuthentication(null).build();
            // Blocks the calling thread until the response or its failure is available.
            final Response<T> response = mServiceClient.executeSync(request);
            if (!response.hasException()) {
                return response.getValue();
            }
            if (response.getException().getCause() instanceof HttpStatusCodeException) {
                // For a 4xx status the parsed response value is attached to the exception, so the
                // caller can inspect what came back.
                if (isNonRetryableErrorCode(((HttpStatusCodeException) response.getException().getCause()).getStatusCode())) {
                    // client error which we cant retry on
                    throw new InvalidRequestException("invalid payload", response.getException(), response.getValue());
                } else {
                    // server error which we can retry on
                    throw new ServerResponseException("server error", response.getException());
                }
            } else {
                // We have some other scenario. Lets retry to be safe instead of dropping the data
                throw new ServerResponseException("server error", response.getException());
            }
        } catch (final RequestBuildException e) {
            // A request that cannot be built fails before any network call and is treated as
            // non-retryable.
            throw new InvalidRequestException("bad request, validate inputs before retry", e, null);
        }
    }

    private String createEndpoint() {
        cacheConfigs();
        return String.format(
                Locale.US,
                "%s://%s",
                mProtocol,
                mDomain);
    }

    /**
     * Builds the endpoint used for the optional test reporting.
     */
    private String createTestEndpoint() {
        cacheConfigs();
        return String.format(
                Locale.US,
                "%s://%s",
                mTestEndpointProtocol,
                mTestEndpointDomain);
    }

    /**
     * For resourceName "Events" and schema version "V1" this yields "/Events/V1".
     */
    private String createUri(final String resourceName) {
        cacheConfigs();
        return String.format(
                Locale.US,
                "/%s/%s",
                resourceName,
                mSchemaVersion);
    }

    // 4xx exception are client errors and are non retryable the data is bad and retrying is not going
    // to help, all other codes we can retry as the client has done nothing wrong.
    private boolean isNonRetryableErrorCode(final int statusCode) {
        // 404 returns true and leads to InvalidRequestException; 500, 503 and even 302 return
        // false and become ServerResponseException.
        return statusCode >= 400 && statusCode < 500;
    }

    /**
     * Configuration read by the client, where each field pairs a key with a default;
     * BoltMediaReportClient calls these getters only once per instance, through cacheConfigs.
     */
    public static class MediaReportClientConfig extends MediaConfigBase {
        private static final String ELEMENT_SPLITTER = ",";
        private static final String KEY_VALUE_SPLITTER = "=";

        private final ConfigurationValue<String> mProtocol =
                newStringConfigValue("playback.aloysius.endpoint.protocol", "https");

        private final ConfigurationValue<String> mDomain = newStringConfigValue("playback.aloysius.endpoint.domain", "api.media-reports.example");

        private final ConfigurationValue<String> mSchemaVersion = newStringConfigValue("playback.aloysius.endpoint.schemaVersion_1", "AV20180101");

        /**
         * Map value built from a string, using ELEMENT_SPLITTER between entries and
         * KEY_VALUE_SPLITTER between key and value, for example "a=1,b=2".
         */
        private final ConfigurationValue<Map<String, String>> mUrlParams = newStringMapConfigValue("playback.aloysius.endpoint.urlParams", "", ELEMENT_SPLITTER, KEY_VALUE_SPLITTER, ConfigType.SERVER);

        private final ConfigurationValue<Boolean> mEnableTestEndpointReporting = newBooleanConfigValue("playback.aloysius.test.endpoint.enabled", false);

        private final ConfigurationValue<String> mTestEndpointProtocol = newStringConfigValue("playback.aloysius.test.endpoint.protocol", "https");

        private final ConfigurationValue<String> mTestEndpointDomain = newStringConfigValue("playback.aloysius.test.endpoint.domain", "test-endpoint.example");

        /**
         * Used as the whole URL path of the test request, with no resource name or schema version
         * added.
         */
        private final ConfigurationValue<String> mTestEndpointPath = newStringConfigValue("playback.aloysius.test.endpoint.path", "/Prod/v1/");

        private final ConfigurationValue<Map<String, String>> mTestEndpointUrlParams = newStringMapConfigValue("playback.aloysius.test.endpoint.urlParams", "callbackurl=https://test-callback.example/prod/automation/aloysius/test/debugapi", ELEMENT_SPLITTER, KEY_VALUE_SPLITTER, ConfigType.SERVER);

        /**
         * Compression is on unless config turns it off, and it applies to both the main and the
         * test endpoint because both go through buildReport.
         */
        private final ConfigurationValue<Boolean> mAloysiusGZIPCompressionEnabled = newBooleanConfigValue("playback.aloysius.gzip.enabled", true, ConfigType.SERVER);

        @Nonnull
        String getProtocol() {
            return mProtocol.getValue();
        }

        @Nonnull
        String getDomain() {
            return mDomain.getValue();
        }

        @Nonnull
        String getSchemaVersion() { return mSchemaVersion.getValue(); }

        @Nonnull
        Map<String, String> getUrlParams() {
            return mUrlParams.getValue();
        }

        boolean isTestEndpointReportingEnabled() {
            return mEnableTestEndpointReporting.getValue();
        }

        @Nonnull
        String getTestEndpointProtocol() {
            return mTestEndpointProtocol.getValue();
        }

        @Nonnull
        String getTestEndpointDomain() {
            return mTestEndpointDomain.getValue();
        }

        @Nonnull
        String getTestEndpointPath() {
            return mTestEndpointPath.getValue();
        }

        @Nonnull
        Map<String, String> getTestEndpointUrlParams() {
            return mTestEndpointUrlParams.getValue();
        }

        boolean isAloysiusGZIPCompressionEnabled() {
            return mAloysiusGZIPCompressionEnabled.getValue();
        }

    }

    /**
     * Every bootstrap and submission gets a new builder from here, so no builder state carries
     * over between requests.
     */
    public static class PlaybackHttpRequestBuilderFactory {
        public <T> PlaybackHttpRequestBuilder<T> create() {
            return PlaybackHttpRequestBuilder.newBuilder();
        }
    }
}
