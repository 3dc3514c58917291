package com.amazon.avod.content.exceptions;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.util.URLUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Represents problems encountered during playback due to corrupt single stream.
 */
public class CorruptDataStreamException extends ContentException {
    /**
     * Fixed serial form identifier; keep it unchanged for serialized instances to stay compatible.
     */
    private static final long serialVersionUID = -5961642606963817974L;

    private final SmoothStreamingURI mSsUri;

    /**
     * Create a new exception
     *
     * @param cause A {@link MediaException}
     * @param uri SS URI which was unable to retrieve data
     * @param relativeUri Optional relative URI to describe the corrupt URI (may be null)
     */
    public CorruptDataStreamException(final MediaException cause, final SmoothStreamingURI uri,
            @Nullable final String relativeUri) {
        this(null, cause, uri, relativeUri);
    }

    /**
     * Create a new exception
     *
     * @param errorMessage An error message
     * @param cause A {@link MediaException}
     * @param ssUri SS URI which was unable to retrieve data
     * @param relativeUri Optional relative URI to describe the corrupt URI (may be null)
     */
    public CorruptDataStreamException(final String errorMessage, final MediaException cause, final SmoothStreamingURI ssUri,
            @Nullable final String relativeUri) {
        // ssUri is dereferenced while building the super call, so a null ssUri throws before the
        // exception exists; relativeUri may be null and is resolved against ssUri.
        super(ContentError.CORRUPT_DATA_STREAM, errorMessage, cause,
                URLUtils.nullWhenMalformed(ssUri.getAbsoluteUrl(relativeUri)));

        mSsUri = ssUri;
    }

    /**
     * Throwable.getCause is synchronized, and this override keeps that.
     */
    @Override
    public synchronized MediaException getCause() {
        Throwable cause = super.getCause();
        // A null cause fails this check too, because null is never an instance of MediaException.
        Preconditions.checkState(cause instanceof MediaException, "Can only have a MediaException here!");

        return (MediaException) cause;
    }

    /**
     * @return The underlying SmoothStreamingURI for the stream affected
     */
    public SmoothStreamingURI getURI() {
        return mSsUri;
    }
}
