package com.amazon.avod.qos.internal.event;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.EventResponse;
import com.amazon.avod.events.ServiceCallV2Event;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.RequestPriority;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.net.IgnoreResponseParser;
import com.amazon.avod.qos.internal.QOSEventConfig;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.Request;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** 
 * The base class for all Quality of Service events
 *
 * This class contains the service call request creation logic for all of the QOS events. Events are only sent
 * over a WAN connection when the config allows it; otherwise any data connection is enough.
 */
public abstract class QOSBaseEvent extends ServiceCallV2Event<Void> {

    /**
     * All QOS events, batched or immediate, post to this same path.
     */
    private static final String PATH = "/cdp/usage/ReportEvent";
    private static final String ACCOUNT_ID_KEY = "accountDirectedId";
    private static final String PROFILE_ID_KEY = "profileDirectedId";

    protected final QOSEventConfig mEventConfig;

    /**
     * Create a QOS Event.
     *
     * @param data The data for this event.
     * @param eventPolicy The policy for this event.
     * @param eventConfig The config for this event.
     */
    public QOSBaseEvent(@Nonnull final EventData data, @Nonnull final EventPolicy eventPolicy,
            @Nonnull final QOSEventConfig eventConfig) {
        super(data, eventPolicy);
        mEventConfig = eventConfig;
    }

    /**
     * Null means no early response from this check; without a usable connection the event is
     * reported as skipped.
     */
    @Nullable
    @Override
    protected EventResponse preProcess(@Nonnull final EventPersistance eventPersistance) {
        // On WAN, only send when the config allows batch events over WAN; otherwise any data connection will do
        final boolean connected = mNetworkConnectionManager.hasWANConnection() ?
                mEventConfig.getSendBatchEventsOverWAN() : mNetworkConnectionManager.hasDataConnection();

        if (connected) {
            return null;
        }
        return EventResponse.forSkipped();
    }

    /**
     * Builds a background-priority form POST whose response body is ignored.
     */
    @Nonnull
    @Override
    protected Request<Void> createRequest(@Nonnull final EventPersistance eventPersistance) throws RequestBuildException {
        // Subclass parameters go in first, so "version" and "clientTime" always replace any keys
        // of the same name they return.
        final Map<String, String> form = new HashMap<>();
        form.putAll(getFormParams(eventPersistance));
        form.put("version", "1");
        // Read each time a request is built, not when the event was created.
        form.put("clientTime", String.valueOf(System.currentTimeMillis()));

        PlayerDLog.devf("Creating request for %s event: %s", getClass().getSimpleName(), form);

        final PlaybackHttpRequestBuilder builder = PlaybackHttpRequestBuilder.newBuilder()
                .setHttpMethod(Request.HttpMethod.POST)
                .setUrlPath(PATH)
                .setRequestPriority(RequestPriority.BACKGROUND)
                .setHeaders(ImmutableMap.of("x-atv-session-id", Optional.fromNullable(getSessionId())))
                .setBody(Request.Body.createFormBody(form))
                .setResponseParser(new IgnoreResponseParser());

        final TokenKey token = getTokenKey();
        // Without a token the request still sets authentication, but to an empty map.
        if (token == null) {
            builder.setAuthentication(Collections.<String, String>emptyMap());
        } else {
            final Map<String, String> auth = new HashMap<>();
            auth.put(ACCOUNT_ID_KEY, token.getAccountDirectedId());

            // The profile id is optional and left out when null or empty, while the account id is
            // always added once a token exists.
            if (!Strings.isNullOrEmpty(token.getProfileDirectedId())) {
                auth.put(PROFILE_ID_KEY, token.getProfileDirectedId());
            }

            builder.setAuthentication(auth);
        }

        return builder.build();
    }

    /**
     * Subclasses must implement this to populate form parameters for submission.
     */
    @Nonnull
    protected abstract Map<String, String> getFormParams(@Nonnull final EventPersistance eventPersistance);
}
