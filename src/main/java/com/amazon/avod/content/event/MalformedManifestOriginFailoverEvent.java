package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An event that signals an attempt to origin switch due to a malformed manifest error.
 */
public class MalformedManifestOriginFailoverEvent {
    private final ContentException mContentException;

    public MalformedManifestOriginFailoverEvent(final @Nonnull ContentException exception) {
        // A null exception throws NullPointerException here, so getException never returns null.
        mContentException = Preconditions.checkNotNull(exception, "error");
    }

    public @Nonnull ContentException getException() {
        return mContentException;
    }
}
