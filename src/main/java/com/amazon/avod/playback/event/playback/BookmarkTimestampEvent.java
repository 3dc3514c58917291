package com.amazon.avod.playback.event.playback;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Event signaling that the consumer has updated a bookmark.
 */
public class BookmarkTimestampEvent {
    /**
     * Both timestamps must be zero or greater; zero is accepted.
     */
    final long mMainContentTimestamp;
    final long mAdTimelineTimestamp;
    final String mEventSubtype;

    public BookmarkTimestampEvent(@Nonnull final String subEvent,
                                  @Nonnegative final long mainContentTimestamp,
                                  @Nonnegative final long adTimelineTimestamp) {
        // The range checks run before the null check. A negative timestamp therefore throws
        // IllegalArgumentException even when subEvent is also null.
        Preconditions.checkArgument(mainContentTimestamp >= 0, "mainContentTimestamp");
        Preconditions.checkArgument(adTimelineTimestamp >= 0, "adTimelineTimestamp");

        this.mMainContentTimestamp = mainContentTimestamp;
        this.mAdTimelineTimestamp = adTimelineTimestamp;
        // A null subtype throws a NullPointerException whose message is "subEvent".
        this.mEventSubtype = Preconditions.checkNotNull(subEvent, "subEvent");
    }

    /**
     * @return Subtype of the event
     */
    @Nonnull
    public String getEventSubtype() {
        return mEventSubtype;
    }

    /**
     * @return Play-Head time based on content timeline excluding ads
     */
    @Nonnegative
    public long getMainContentTimestamp() {
        return mMainContentTimestamp;
    }

    /**
     * @return Ad-Play-Head time based on total timeline including ads
     */
    @Nonnegative
    public long getAdTimelineTimestamp() {
        return mAdTimelineTimestamp;
    }
}
