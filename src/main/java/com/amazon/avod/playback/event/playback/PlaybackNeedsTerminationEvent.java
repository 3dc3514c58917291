package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.framework.error.MediaException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Indicates that playback should be stopped at the next reasonable opportunity.
 */
public class PlaybackNeedsTerminationEvent {

    /**
     * Unlike most events here this does not extend PlaybackEvent, so it has no creation time or
     * consumption ID.
     */
    private final MediaException mMediaException;

    /**
     * @param mediaException The error associated with requesting termination - may not be null
     */
    public PlaybackNeedsTerminationEvent(@Nonnull final MediaException mediaException) {
        // Fails fast with NullPointerException, so getCause() never returns null.
        mMediaException = Preconditions.checkNotNull(mediaException, "mediaException");
    }

    /**
     * @return the error that triggered playback termination handling
     */
    @Nonnull
    public MediaException getCause() {
        return mMediaException;
    }
}
