/*
 * Holds the session object of the live response, whose single "token" property Jackson passes to
 * the constructor; a missing or null token becomes an absent Optional.
 */
package com.amazon.avod.playbackresourcev2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class compatible with Jackson serialization that represents PRS session data.
 */
public class LivePlaybackResourcesSessionResponse {
    /**
     * Shared by the JSON property annotation and toString so the two labels cannot drift apart.
     */
    private static final String TOKEN_FIELD_NAME = "token";
    private final Optional<String> mToken;

    /**
     * Create Session data.
     *
     * @see LivePlaybackResourceParser
     */
    @JsonCreator
    public LivePlaybackResourcesSessionResponse(@JsonProperty(TOKEN_FIELD_NAME) @Nullable final String token) {
        // The parser reads this token, or null when absent, into SyeUrlSessionData.
        mToken = Optional.fromNullable(token);
    }

    /** Optional session token. */
    @Nonnull
    public Optional<String> getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add(TOKEN_FIELD_NAME, mToken).toString();
    }
}
