package com.amazon.avod.playback;

import com.amazon.avod.ads.api.live.FlushMetadataMessage;
import com.amazon.avod.ads.api.live.LiveAdMetadata;

import javax.annotation.Nonnull;

/**
 * Defines listener for the live ads {@link LiveAdMetadata} events.
 */
public interface LiveAdMetadataListener
{
    /**
     * Notifies listeners when new {@link LiveAdMetadata} is received
     */
    void onUpdateLiveAdMetadata(@Nonnull final LiveAdMetadata liveAdMetadata);

    /**
     * Notifies listeners when a {@link FlushMetadataMessage} is received for the live ads event
     */
    void onFlushLiveAdMetadata(@Nonnull final FlushMetadataMessage flushMetadataMessage);
}
