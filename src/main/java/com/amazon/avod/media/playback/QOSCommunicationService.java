package com.amazon.avod.media.playback;

import com.amazon.avod.event.AdEventTransport;

import javax.annotation.Nonnull;

/**
 * Gives access to the transport on which QoS reporting events are posted.
 */
public interface QOSCommunicationService {
    /**
     * @return the transport that QoS reporting events are posted on and received from
     */
    @Nonnull
    AdEventTransport getEventTransport();
}
