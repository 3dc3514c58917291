package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Seek update is sent when a seek has been retargeted.
 */
public class SeekUpdateEvent extends PlaybackEvent {

    private final TimeSpan mOldSeekTime;

    /**
     * Cache state is kept for both the old and new target, since retargeting can move the seek
     * into or out of the cached region.
     */
    private final boolean mOldInCachedRegion;

    private final TimeSpan mNewSeekTime;

    private final boolean mNewInCachedRegion;

    /**
     * Construct a SeekUpdateEvent.
     *
     * @param creationTime    The time when the event was created.
     * @param oldSeekTime     The seek time before it was updated
     * @param oldCachedState  the state of the cache before seek started
     * @param newSeekTime     The seek time after it was updated
     * @param newCachedState  The state of the cache after seek started
     */
    public SeekUpdateEvent(@Nonnull final TimeSpan creationTime,
            @Nonnull final TimeSpan oldSeekTime,
            final boolean oldCachedState,
            @Nonnull final TimeSpan newSeekTime,
            final boolean newCachedState) {
        super(creationTime);
        // Both seek times are required; checkNotNull is used without a message, so the
        // NullPointerException names neither argument.
        mOldSeekTime = Preconditions.checkNotNull(oldSeekTime);
        // Parameters say cached state while the getters say wasInCachedRegion and
        // isNowInCachedRegion; they hold the same values.
        mOldInCachedRegion = oldCachedState;
        mNewSeekTime = Preconditions.checkNotNull(newSeekTime);
        mNewInCachedRegion = newCachedState;
    }

    /**
     * The seek time before seek start retargeted it.
     */
    public @Nonnull
    TimeSpan getOldSeekTime() {
        return mOldSeekTime;
    }

    /**
     * If the seek time was in the cache region before seek start retargeted it.
     */
    public boolean wasInCachedRegion() {
        return mOldInCachedRegion;
    }

    /** The new seek time after seek start retargeted it. */
    public @Nonnull
    TimeSpan getNewSeekTime() {
        return mNewSeekTime;
    }

    /**
     * If the seek time is now in the cache region after seek start retarget it.
     */
    public boolean isNowInCachedRegion() {
        return mNewInCachedRegion;
    }
}
