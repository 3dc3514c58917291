/*
 * Carries a playback failure raised while seeking within a stream, together with the stream type
 * and the start and target positions of that seek. The constructor checks the error code, cause
 * and stream type for null before storing anything, and getCause narrows the inherited cause back
 * to the MediaException it was given. Callers use shouldHandleImmediately to tell the error codes
 * that need urgent handling from the rest.
 */
package com.amazon.avod.content.exceptions;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.media.framework.error.MediaException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents problems encountered during playback due to seek over.
 */
public class StreamSeekOverException extends ContentException {
    /**
     * Never null: the constructor rejects a null stream type before assigning it.
     */
    private final StreamType mStreamType;
    /**
     * The seek positions are stored exactly as given; neither their sign nor their order is
     * checked, so the target can be earlier than the start.
     */
    private final long mSeekFromPositionInNanoseconds;
    private final long mSeekToPositionInNanoseconds;

    /**
     * Creates a new StreamSeekOverException with the specified message, {@link ContentError},
     * and {@link MediaException}.
     */
    public StreamSeekOverException(@Nullable final String message,
            @Nonnull final ContentError contentError, @Nonnull final MediaException cause,
            @Nonnull final StreamType streamType, final long seekFromPositionInNanoseconds, final long seekToPositionInNanoseconds) {
        // checkNotNull returns its argument, so the error code and cause are validated inside the
        // super call, before the superclass keeps them, and a null throws NullPointerException
        // with the parameter name as message.
        super(Preconditions.checkNotNull(contentError, "contentError"), message, Preconditions.checkNotNull(cause, "cause"));
        mStreamType = Preconditions.checkNotNull(streamType, "streamType");
        mSeekFromPositionInNanoseconds = seekFromPositionInNanoseconds;
        mSeekToPositionInNanoseconds = seekToPositionInNanoseconds;
    }
    
    @Override
    public MediaException getCause() {
        // The constructor only accepts a MediaException as cause, so this check fails only if the
        // inherited cause is replaced after construction.
        Throwable cause = super.getCause();
        Preconditions.checkState(cause instanceof MediaException, "Can only have a MediaException here!");

        return (MediaException) cause;
    }

    /**
     * @return the type of stream it pertains to
     */
    @Nonnull
    public StreamType getStreamType() {
        return mStreamType;
    }
    
    /**
     * @return whether the exception should be handled immediately or not.
     */
    public boolean shouldHandleImmediately() {
        // True only for DISK_ERROR and VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE; any other error code,
        // such as one passed by a caller for an ordinary seek failure, gives false.
        return ContentError.DISK_ERROR.equals(getErrorCode())
                ||  ContentError.VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE.equals(getErrorCode());
    }

    public long getSeekFromPositionInNanoseconds() {
        return mSeekFromPositionInNanoseconds;
    }

    public long getSeekToPositionInNanoseconds() {
        return mSeekToPositionInNanoseconds;
    }
}
