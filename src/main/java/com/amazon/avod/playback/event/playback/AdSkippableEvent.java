package com.amazon.avod.playback.event.playback;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Event signaling that an ad clip is now skippable.
 */
public class AdSkippableEvent {
    /**
     * The clip ID is required and is rejected with a NullPointerException if null.
     */
    final String mAdClipId;

    public AdSkippableEvent(@Nonnull final String adClipId) {
        this.mAdClipId = Preconditions.checkNotNull(adClipId, "adClipId");
    }

    @Nonnull
    public String getAdClipId() {
        return mAdClipId;
    }
}
