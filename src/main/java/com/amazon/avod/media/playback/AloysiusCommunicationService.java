/*
 * Provides one process-wide QOSCommunicationService whose event transport is an AdEventTransport.
 * That transport is created once, in the private constructor, and returned unchanged by every
 * getEventTransport call.
 */
package com.amazon.avod.media.playback;

import com.amazon.avod.event.AdEventTransport;

import javax.annotation.Nonnull;

public class AloysiusCommunicationService implements QOSCommunicationService {
    private AdEventTransport mAdEventTransport;

    //***************************************************************************************
    // Lazy initialized singleton
    //***************************************************************************************
    public static @Nonnull AloysiusCommunicationService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public @Nonnull AdEventTransport getEventTransport() {
        return mAdEventTransport;
    }

    private AloysiusCommunicationService() {
        mAdEventTransport = new AdEventTransport();
    }

    /**
     * This class is loaded only when getInstance first reads INSTANCE, so JVM class initialization
     * gives lazy, one-time construction even with concurrent callers and no explicit locking.
     */
    static class SingletonHolder {
        private static final AloysiusCommunicationService INSTANCE = new AloysiusCommunicationService();
    }
}
