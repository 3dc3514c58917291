package com.amazon.avod.playback.event.playback;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Playback completed event is sent when playback reaches the end of the content.
 */
public class PlaybackCompletedEvent extends PlaybackEvent {

    /**
     * True when completion is raised by player close rather than by reaching the end of content.
     */
    private final boolean mIsPlayerCloseDriven;
    private final ContentSessionContext mContentSessionContext;

    /**
     * Construct a PlaybackCompletedEvent.
     *
     * @param creationTime The time when the event was created.
     */
    public PlaybackCompletedEvent(@Nonnull final TimeSpan creationTime) {
        // Defaults to a natural end of content: not close driven and with no session context, so
        // getContext() returns null.
        this(creationTime, false, null);
    }

    /**
     * Construct a PlaybackCompletedEvent.
     *
     * @param creationTime       The time when the event was created.
     * @param isPlayerCloseDriven Flag that indicates this event was initiated by player close
     * @param contentSessionContext The content session context, if any
     */
    public PlaybackCompletedEvent(@Nonnull final TimeSpan creationTime,
            final boolean isPlayerCloseDriven,
            @Nullable final ContentSessionContext contentSessionContext){
        super(creationTime);
        mIsPlayerCloseDriven = isPlayerCloseDriven;
        mContentSessionContext = contentSessionContext;
    }

    /**
     * Indicates if this event is initiated post player close.
     * @return true if its from player close operation, false otherwise
     */
    public boolean isPlayerCloseDriven() {
        return mIsPlayerCloseDriven;
    }

    /**
     * Null whenever the single-argument constructor was used or the caller had no session context;
     * check before use.
     */
    @Nullable
    public ContentSessionContext getContext() {
        return mContentSessionContext;
    }
}
