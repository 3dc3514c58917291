package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Seek end event is sent when a seek operation has completed.
 */
public class SeekEndEvent extends PlaybackEvent {

    private final TimeSpan mTargetSeekTime;
    private final boolean mIsInCachedRegion;
    private final String mSeekCause;
    /**
     * The target before alignment; mTargetSeekTime holds the time actually seeked to, which may
     * differ from it.
     */
    private final TimeSpan mTargetSeekTimeUnaligned;

    /**
     * Construct a SeekEndEvent.
     *
     * @param creationTime The time when the event was created.
     * @param newSeekTime  The time seeked to.
     */
    public SeekEndEvent(@Nonnull final TimeSpan creationTime,
            @Nonnull final TimeSpan newSeekTime,
            final boolean isInCachedRegion,
            @Nonnull final String seekCause,
            @Nonnull final TimeSpan targetTimeUnaligned) {
        super(creationTime);
        mTargetSeekTime = newSeekTime;
        mIsInCachedRegion = isInCachedRegion;
        // Cause and unaligned target are required and throw NullPointerException naming the
        // argument when null.
        mSeekCause = Preconditions.checkNotNull(seekCause, "seekCause");
        mTargetSeekTimeUnaligned = Preconditions.checkNotNull(targetTimeUnaligned, "targetTimeUnaligned");
    }

    /**
     * Never null, since the constructor rejects null; SeekStartEvent, by contrast, allows a null
     * cause.
     */
    public String getSeekCause() {
        return mSeekCause;
    }

    @Nonnull
    public TimeSpan getTargetSeekTime() {
        return mTargetSeekTime;
    }

    @Nonnull
    public TimeSpan getTargetSeekTimeUnaligned() {
        return mTargetSeekTimeUnaligned;
    }

    public boolean isInCachedRegion() {
        return mIsInCachedRegion;
    }

}
