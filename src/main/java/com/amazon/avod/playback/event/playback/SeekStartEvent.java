package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Seek start event is sent when a seek operation has begun.
 */
public class SeekStartEvent extends PlaybackEvent {

    private final TimeSpan mTargetTimeStamp;
    private final boolean mIsInCachedRegion;
    /**
     * Nullable here, unlike SeekEndEvent where the cause is required, so listeners must handle a
     * missing cause at seek start.
     */
    @Nullable private final String mSeekCause;

    /**
     * Construct a SeekStartEvent.
     *
     * @param creationTime The time when the event was created.
     * @param targetTime   The target time to seek to.
     * @param isInCachedRegion {@code true} if the seek target is in the cached region.
     * @param seekCause    Cause of the seek operation.
     */
    public SeekStartEvent(@Nonnull final TimeSpan creationTime,
                          @Nonnull final TimeSpan targetTime,
                          final boolean isInCachedRegion,
                          @Nullable final String seekCause) {
        super(creationTime);
        // Holds the target as given; SeekUpdateEvent reports when this target is later retargeted.
        mTargetTimeStamp = targetTime;
        mIsInCachedRegion = isInCachedRegion;
        mSeekCause = seekCause;
    }

    public boolean isInCachedRegion() {
        return mIsInCachedRegion;
    }

    public @Nonnull
    TimeSpan getTargetTime() {
        return mTargetTimeStamp;
    }

    public @Nullable
    String getSeekCause() {
        return mSeekCause;
    }
}
