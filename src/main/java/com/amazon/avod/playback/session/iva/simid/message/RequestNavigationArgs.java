/*
 * Holds the navigation URI read from a message's "uri" JSON property. Jackson builds it through
 * the annotated constructor, and toString prints the URI for logging.
 */
package com.amazon.avod.playback.session.iva.simid.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Message arguments carrying the URI to navigate to.
 */
public class RequestNavigationArgs extends MessageArgs {
    private final String mUri;

    @JsonCreator
    public RequestNavigationArgs(@JsonProperty("uri") @Nonnull final String uri) {
        // A missing or null "uri" makes construction fail with a NullPointerException, so getUri
        // never returns null.
        mUri = Preconditions.checkNotNull(uri, "uri");
    }

    @Nonnull
    public String getUri() {
        return mUri;
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("uri", mUri)
                .toString();
    }
}
