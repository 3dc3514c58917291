/*
 * Turns a stored batch of playback insights events into one authenticated POST request.
 * createRequest gathers the unexpired child events and parses each stored body as a JSON object
 * into a single array. That array becomes the string body for a playback request builder, along
 * with the query parameters held by the parent class, the player page-type header, the retryable
 * exceptions and an insights response handler. Authentication comes from the parent's token key,
 * turned into an account/profile map by getSessionContextFromTokenKey.
 */
package com.amazon.avod.media.playback.reporting.insights;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.batch.BatchedEventPolicy;
import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.insights.InsightsBatchedEventRequest;
import com.amazon.avod.insights.InsightsConfig;
import com.amazon.avod.insights.InsightsFailureType;
import com.amazon.avod.insights.InsightsResponseHandler;
import com.amazon.bolthttp.Request;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackInsightsBatchedEventRequest extends InsightsBatchedEventRequest {

    /**
     * Sent as the x-atv-page-type header value on every batch request this class builds.
     */
    private static final String PLAYER_PAGE_TYPE = "ATVPlayer";
    /**
     * Keys of the session context map passed to setAuthentication; the profile key is written only
     * when the token has a profile id.
     */
    private static final String ACCOUNT_ID_KEY = "accountDirectedId";
    private static final String PROFILE_ID_KEY = "profileDirectedId";

    /**
     *
     * @param eventData          The batch event data
     * @param queryParams        The query parameters to include in the request
     * @param loggerPath         The logger path
     * @param config             The {@link InsightsConfig}
     * @param eventPolicy        The {@link BatchedEventPolicy} for this event
     */
    public PlaybackInsightsBatchedEventRequest(@Nonnull final EventData eventData,
                                               @Nonnull final Map<String, String> queryParams,
                                               @Nonnull final String loggerPath,
                                               @Nonnull final InsightsConfig config,
                                               @Nonnull final BatchedEventPolicy eventPolicy) {
        // The batched settings come from config.getBatchedConfig(), and the whole config is also
        // passed to the parent.
        super(eventData, eventPolicy, config.getBatchedConfig(), queryParams, config, loggerPath);
    }

    @Nonnull
    @Override
    protected Request<Void> createRequest(@Nonnull final EventPersistance eventPersistance) throws RequestBuildException {
        final JSONArray array = new JSONArray();
        // Any child body that is not a valid JSON object aborts the whole batch as a
        // RequestBuildException, so one bad event stops the request from being built.
        try {
            for (final EventData eventData : getUnexpiredChildEvents(eventPersistance)) {
                final JSONObject jsonObject = new JSONObject(eventData.getBody());
                array.put(jsonObject);
            }
        } catch (final JSONException e) {
            throw new RequestBuildException(e);
        }

        final MediaType mediaTye = HttpRequestBuilder.LazyLoad.STRING_MEDIA_TYPE;
        // Throws IllegalStateException if the lazily loaded media type is unavailable, before any
        // builder work is done.
        Preconditions.checkState(mediaTye != null, "mediaTye null");
        return PlaybackHttpRequestBuilder.newBuilder()
                .setUrlPath(getPath())
                .setHttpMethod(Request.HttpMethod.POST)
                .setHeaders(ImmutableMap.of("x-atv-page-type", Optional.of(PLAYER_PAGE_TYPE)))
                .setBody(Request.Body.create(mediaTye, array.toString()))
                .setUrlParamMap(mQueryParams)
                .addRetryableExceptions(InsightsFailureType.getRetryableExceptions())
                .setResponseHandler(new InsightsResponseHandler())
                .setAuthentication(getSessionContextFromTokenKey())
                .build();
    }

    /**
     * Gets the session context from the current {@link TokenKey}
     */
    @Nonnull
    private Map<String, String> getSessionContextFromTokenKey() {
        // With no token key the map is empty. With a token holding account id A and no profile id,
        // the result is {accountDirectedId=A}.
        final Map<String, String> sessionContext = new HashMap<>();
        final TokenKey tokenKey = getTokenKey();
        if (tokenKey != null) {
            sessionContext.put(ACCOUNT_ID_KEY, tokenKey.getAccountDirectedId());
            if (tokenKey.getProfileDirectedId() != null) {
                sessionContext.put(PROFILE_ID_KEY, tokenKey.getProfileDirectedId());
            }
        }
        return sessionContext;
    }
}
