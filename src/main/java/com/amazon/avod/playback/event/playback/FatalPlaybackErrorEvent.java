/*
 * Fatal playback error event whose constructors all feed the PlaybackErrorEvent superclass and add
 * one flag, whether the error arose while pre-caching, which alone decides retriability.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;

import javax.annotation.Nullable;

/**
 * Indicates a playback error occurred and it is fatal: playback cannot continue further and will
 * be stopped.
 */
public class FatalPlaybackErrorEvent extends PlaybackErrorEvent {
    private final boolean mIsPreCache;

    public FatalPlaybackErrorEvent(final TimeSpan eventTimeStamp, final MediaException cause,
                                   @Nullable final String description) {
        // Delegates with a null error code, so the chain ends at the five-argument constructor:
        // (ts, cause, "x") becomes (ts, cause, null, "x") then (ts, cause, null, 0, "x"), giving a
        // non-retriable event.
        this(eventTimeStamp, cause, null, description);
    }

    public FatalPlaybackErrorEvent(final TimeSpan eventTimeStamp, final MediaException cause, final String errorCode,
                                   @Nullable final String description) {
        this(eventTimeStamp, cause, errorCode, 0, description);
    }

    public FatalPlaybackErrorEvent(final TimeSpan eventTimeStamp, final MediaException cause, final String errorCode, final int sequenceNumber,
                                   @Nullable final String description, final boolean isPreCache) {
        super(eventTimeStamp, cause, errorCode, sequenceNumber, description);
        this.mIsPreCache = isPreCache;
    }


    public FatalPlaybackErrorEvent(final TimeSpan eventTimeStamp, final MediaException cause, final String errorCode, final int sequenceNumber,
                                   @Nullable final String description) {
        super(eventTimeStamp, cause, errorCode, sequenceNumber, description);
        this.mIsPreCache = false;
    }

    /**
     * A fatal error counts as retriable only when it happened during pre-caching; every
     * constructor except the six-argument one leaves this false.
     */
    @Override
    public boolean isRetriable() {
        return mIsPreCache;
    }
}
