/*
 * A PlaybackErrorEvent whose isRetriable override always returns true, so handlers can tell
 * recoverable errors from fatal ones.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;

import javax.annotation.Nonnull;

/**
 * Indicates a playback error occurred that is not fatal: the failed operation may be retried and playback may
 * continue.
 */
public class RetriablePlaybackErrorEvent extends PlaybackErrorEvent {

    /**
     * @param eventTimeStamp The playback position or time when the error occurred.
     * @param cause The exception indicating what went wrong.
     */
    public RetriablePlaybackErrorEvent(@Nonnull final TimeSpan eventTimeStamp, @Nonnull final MediaException cause) {
        // Always passes null and 0 for the two remaining superclass arguments, so callers cannot
        // set them.
        super(eventTimeStamp, cause, null, 0);
    }

    @Override
    public boolean isRetriable() {
        return true;
    }
}
