package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An event announcing that the chunk was consumed.
 */
public class ContentEventFragmentConsumed extends ContentEventBase {

    private final SmoothStreamingURI mURI;

    /**
     * 
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param uri
     *            The URI of the chunk.
     */
    public ContentEventFragmentConsumed(final PlayableContent content, final ContentSessionType sessionType, final @Nonnull SmoothStreamingURI uri) {
        super(content, sessionType);
        // A null uri throws NullPointerException with message "uri", so getURI never returns null.
        mURI = Preconditions.checkNotNull(uri, "uri");
    }

    /**
     * @return The URI of the chunk.
     */
    public @Nonnull
    SmoothStreamingURI getURI() {
        return mURI;
    }
}
