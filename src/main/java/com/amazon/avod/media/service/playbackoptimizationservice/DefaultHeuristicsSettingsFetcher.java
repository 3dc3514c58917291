/*
 * Requests the default playback settings from the GetDefaultSettings path with one synchronous
 * GET, turns the parsed response into a string map, and checks that map before returning it.
 * Control passes from request building to the shared service client, then the settings
 * transformer, then the configuration validator. Failures from request building, the network or
 * validation are reported and end in a null result rather than a thrown checked exception. Every
 * call on this instance shares the one parser field, and the collaborators are fixed at
 * construction.
 */
package com.amazon.avod.media.service.playbackoptimizationservice;

import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.RequestPriority;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.json.StreamableJsonParser;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playbackresource.PlaybackSettingsTransformer;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fetches default heuristics settings from the CDP playback endpoint
 */
class DefaultHeuristicsSettingsFetcher {

    private static final String GET_DEFAULT_SETTINGS_PATH = "/cdp/playback/GetDefaultSettings";
    private static final String RESPONSE_FORMAT_VERSION_KEY = "responseFormatVersion";
    private static final String RESPONSE_FORMAT_VERSION_VALUE = "1.0.0";
    private static final String SAVE_FILE_NAME = "GetDefaultSettings.json";

    @Nonnull
    private final ServiceClient mHttpServiceClient;
    @Nonnull
    private final PlaybackSettingsTransformer mPlaybackSettingsTransformer;
    @Nonnull
    private final HeuristicsConfigurationValidator mHeuristicsConfigurationValidator;
    @Nonnull
    private final PlaybackEventReporter mPlaybackEventReporter;

    /**
     * Wraps the given reporter with the client from ServiceClient.getInstance() and a new
     * transformer and validator; the transformer gets the same reporter, so both report through
     * one object.
     */
    DefaultHeuristicsSettingsFetcher(@Nonnull final PlaybackEventReporter playbackEventReporter) {
        this(ServiceClient.getInstance(),
                new PlaybackSettingsTransformer(playbackEventReporter),
                new HeuristicsConfigurationValidator(),
                playbackEventReporter);
    }

    /**
     * Takes every collaborator directly so callers can substitute them; a null argument fails with
     * a NullPointerException that names it.
     */
    DefaultHeuristicsSettingsFetcher(@Nonnull final ServiceClient httpServiceClient,
                                     @Nonnull final PlaybackSettingsTransformer playbackSettingsTransformer,
                                     @Nonnull final HeuristicsConfigurationValidator heuristicsConfigurationValidator,
                                     @Nonnull final PlaybackEventReporter playbackEventReporter) {
        mHttpServiceClient = Preconditions.checkNotNull(httpServiceClient, "httpServiceClient");
        mPlaybackSettingsTransformer = Preconditions.checkNotNull(playbackSettingsTransformer,
                "playbackSettingsTransformer");
        mHeuristicsConfigurationValidator = Preconditions.checkNotNull(heuristicsConfigurationValidator, "validator");
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
    }

    /**
     * Created once per instance as a field initializer, which runs before the constructor body
     * completes, so it is ready for every request.
     */
    private final StreamableJsonParser<PlaybackSettings> mSettingsResponseParser = new StreamableJsonParser<>(
            new PlaybackSettings.Parser(JacksonCache.OBJECT_MAPPER));

    /**
     * @return the validated playback settings map if the call was successful, an empty map if the response
     * had no value, {@code null} otherwise.
     */
    @Nullable
    public Map<String, String> getPlaybackSettings() {

        try {
            final Map<String, Optional<String>> headers = Maps.newHashMap();
            // The header value is wrapped in Optional to fit the builder's header map type, and it
            // asks for JSON to match the JSON parser attached below.
            headers.put("Accept", Optional.of("application/json"));

            final Map<String, String> urlParams = Maps.newHashMap();
            urlParams.put(RESPONSE_FORMAT_VERSION_KEY, RESPONSE_FORMAT_VERSION_VALUE);

            // The parser attached here turns the response body into the PlaybackSettings value
            // read later, and the request goes out with CRITICAL priority and an empty
            // authentication map.
            final Request request = PlaybackHttpRequestBuilder.newBuilder()
                    .setResponseParser(mSettingsResponseParser)
                    .setUrlPath(GET_DEFAULT_SETTINGS_PATH)
                    .setHttpMethod(Request.HttpMethod.GET)
                    .setHeaders(headers)
                    .setUrlParamMap(urlParams)
                    .setRequestPriority(RequestPriority.CRITICAL)
                    .setAuthentication(Collections.<String, String>emptyMap())
                    .build();

            // Blocks the calling thread until the request completes.
            final Response<PlaybackSettings> defaultSettingsResponse = mHttpServiceClient.executeSync(request);

            // Errors carried on the response are rethrown so they leave through the same catch
            // handling as request-build failures.
            if (defaultSettingsResponse.hasException()) {
                throw defaultSettingsResponse.getException();
            }
            // A response with no parsed value counts as success with no settings: an empty map
            // comes back and validation is skipped, so callers cannot assume callback_delayMillis
            // is present.
            if (defaultSettingsResponse.getValue() == null) {
                return Collections.emptyMap();
            }

            // This converted map is both validated and returned, so the checks apply to exactly
            // the values the caller receives.
            final Map<String, String> playbackSettingsMap =
                    mPlaybackSettingsTransformer.transform(defaultSettingsResponse.getValue()).getPlaybackSettings();
            // Throws InvalidConfigurationException when callback_delayMillis is missing, is not a
            // long, or falls outside one minute to 48 hours, and that turns the whole result into
            // null.
            mHeuristicsConfigurationValidator.validate(playbackSettingsMap);
            return playbackSettingsMap;
        } catch (final InvalidConfigurationException e) {
            // Bad settings are reported as SettingsParseError and also sent as a QA event, while
            // network errors go only to the reporter and the debug log.
            mPlaybackEventReporter.reportError("SettingsParseError", e.getMessage(), null);
            PlayerDLog.errorf("Sending QOS error for exception: %s", e);
            // log QA event
            QALog.newQALog(PlaybackQAEvent.PLAYBACK_HEURISTICS_SETTINGS_PARSE_ERROR)
                    .addMetric(PlaybackQAMetric.ERROR_MESSAGE, e.getMessage()).send();
            return null;
        } catch (final RequestBuildException | BoltException e) {
            // Request-build and transport failures are reported as SettingsNetworkError and fall
            // through to the null return below.
            mPlaybackEventReporter.reportError("SettingsNetworkError", e.getMessage(), null);
            PlayerDLog.errorf("Sending QOS error for exception: %s", e);
        }

        // Reached only after a request-build or network failure, because every successful path
        // returns inside the try.
        return null;
    }

}
