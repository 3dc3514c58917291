package com.amazon.avod.playbackclient.trickplay.internal;

/**
 *This enum is used to define types of events
 *VOD - Trickplay events logged for a VOD stream
 *LIVE_NO_TRICKPLAY - Trickplay events logged for a live stream without known trickplay material
 *LIVE_MULTIPASS - Trickplay events logged for a live stream with multipass material
 *LIVE_SERIAL - Trickplay events logged for a live stream with serial thumbnail material
 *LIVE_SYE - Trickplay events logged for a live stream with SYE thumbnail material
 */
public enum TrickplayEventType {
    /**
     * Only VOD is non-live; the four LIVE_ values split live streams by which thumbnail material
     * is known.
     */
    VOD,
    LIVE_NO_TRICKPLAY,
    LIVE_MULTIPASS,
    LIVE_SERIAL,
    LIVE_SYE
}
