/*
 * An immutable holder of one clickstream event's JSON payload and its optional session id. Both
 * are fixed at construction, and toString prints them for logging.
 */
package com.amazon.avod.clickstream.api;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import org.json.JSONObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One clickstream event as built by {@link ClickstreamDataBuilder}: the event's JSON payload and the
 * session id it was recorded in, if known.
 */
public class ClickstreamData {
    /**
     * Stored by reference and not copied, so later changes to the JSONObject show up through
     * getJson.
     */
    private final JSONObject mJson;
    private final Optional<String> mSessionId;

    public ClickstreamData(@Nonnull final JSONObject json, @Nullable final String sessionId) {
        mJson = Preconditions.checkNotNull(json, "json");
        // A null session id becomes absent, so getSessionId never returns null.
        mSessionId = Optional.fromNullable(sessionId);
    }

    @Nonnull
    public JSONObject getJson() {
        return mJson;
    }

    @Nonnull
    public Optional<String> getSessionId() {
        return mSessionId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("json", mJson)
                .add("sessionId", mSessionId)
                .toString();
    }
}
