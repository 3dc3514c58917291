/*
 * Timestamped event marking that the client-side rights check passed, holding a playback authority
 * id and an optional session token.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event informing that the user has passed the client-side rights check.
 */
public class PlaybackRightsValidatedEvent extends PlaybackEvent {

    private final String mPlaybackAuthorityId;
    @Nullable private final String mSessionToken;

    public PlaybackRightsValidatedEvent(
            @Nonnull final String playbackAuthorityId,
            @Nullable final String sessionToken) {
        // Uses TimeSpan.ZERO as the event time instead of the current time; the actual creation
        // time is still kept in the base epoch timestamp.
        super(TimeSpan.ZERO);
        this.mPlaybackAuthorityId = playbackAuthorityId;
        this.mSessionToken = sessionToken;
    }

    @Nonnull
    public String getPlaybackAuthorityId() {
        return mPlaybackAuthorityId;
    }

    @Nullable
    public String getSessionToken() {
        return mSessionToken;
    }
}
