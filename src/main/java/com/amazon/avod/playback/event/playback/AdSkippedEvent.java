/*
 * Immutable record of a skipped ad clip, holding the clip ID and how much of it had played before
 * the skip.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Event signaling that an ad was skipped.
 */
public class AdSkippedEvent {
    final String mAdClipId;
    final TimeSpan mElapsedTimeBeforeSkip;

    /**
     * Both arguments are required; a null one throws NullPointerException, so no event is built
     * with a missing value.
     */
    public AdSkippedEvent(@Nonnull final String adClipId, @Nonnull final TimeSpan elapsedTimeBeforeSkip) {
        this.mAdClipId = Preconditions.checkNotNull(adClipId, "adClipId");
        this.mElapsedTimeBeforeSkip = Preconditions.checkNotNull(elapsedTimeBeforeSkip, "elapsedTimeBeforeSkip");
    }

    @Nonnull
    public TimeSpan getElapsedTimeBeforeSkip() {
        return mElapsedTimeBeforeSkip;
    }

    @Nonnull
    public String getAdClipId() {
        return mAdClipId;
    }
}
