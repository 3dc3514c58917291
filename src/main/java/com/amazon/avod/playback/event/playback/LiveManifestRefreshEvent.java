package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An event representing the action taken after a live fragment was not found in media source
 * cached region.
 */
public class LiveManifestRefreshEvent extends PlaybackEvent {

    /**
     * All values are required; only the cached-region flag is a primitive.
     */
    private final TimeSpan mTargetTimeStamp;
    private final SeekAction mSeekAction;
    private final TimeSpan mManifestRefreshDuration;
    private final boolean mIsInCachedRegion;

    /**
     * @param eventTimeStamp
     *  Playback play head time on seeking initialization.
     * @param targetTimeStamp
     *  Playhead time at which live fragment was missing.
     * @param seekAction
     *  The original seek action taken by user.
     * @param manifestRefreshDuration
     *  How long re-fetching live manifest took.
     * @param isInCachedRegion
     *  Indicates if area where problem occurred is cached or not.
     */
    public LiveManifestRefreshEvent(@Nonnull final TimeSpan eventTimeStamp,
            @Nonnull final TimeSpan targetTimeStamp,
            @Nonnull final SeekAction seekAction,
            @Nonnull final TimeSpan manifestRefreshDuration,
            final boolean isInCachedRegion) {
        // The check sits inside the super call because Java allows no statement before it. This
        // rejects a null timestamp before the base class stores it.
        super(Preconditions.checkNotNull(eventTimeStamp, "eventTimeStamp"));

        this.mTargetTimeStamp = Preconditions.checkNotNull(targetTimeStamp, "targetTimeStamp");
        this.mSeekAction = Preconditions.checkNotNull(seekAction, "seekAction");
        this.mManifestRefreshDuration = Preconditions.checkNotNull(
                manifestRefreshDuration,
                "manifestRefreshDuration");
        this.mIsInCachedRegion = isInCachedRegion;
    }

    /**
     * @return true if problem occurred in cached region.
     */
    public boolean isInCachedRegion() { return mIsInCachedRegion; }

    /**
     * @return playhead time at which the live fragment was missing.
     */
    @Nonnull
    public TimeSpan getTargetTime(){
        return mTargetTimeStamp;
    }

    /**
     * @return the seek action that was performed by the user.
     */
    @Nonnull
    public SeekAction getSeekAction() {
        return mSeekAction;
    }

    /**
     * @return the time spent refreshing manifest after missing fragment.
     */
    @Nonnull
    public TimeSpan getManifestRefreshDuration() {
        return mManifestRefreshDuration;
    }
}
