/*
 * Declares what a playback interaction reporter must offer: a next event, automatic and ordinary
 * seeks from a source to a target position, and an optional media event context.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.MediaEventContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface AloysiusInteractionReporterInterface {

    void reportNextEvent();

    void reportAutomaticSeekEvent(@Nonnull final TimeSpan sourcePlaybackPosition,
            @Nonnull final TimeSpan targetPlaybackPosition);

    void reportSeekEvent(@Nonnull final TimeSpan sourcePlaybackPosition, @Nonnull final TimeSpan targetPlaybackPosition);

    /**
     * This may return null, so callers must check it before use.
     */
    @Nullable
    MediaEventContext getMediaEventContext();
}
