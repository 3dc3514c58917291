/*
 * Constants-only holder of the playback preparation markers. Markers compare by identity, so
 * callers must fire these instances rather than new markers with the same names.
 */
package com.amazon.avod.perf;

/**
 * Markers fired along the preparation of a playback.
 */
public final class PlaybackMarkers {
    /**
     * Fired when a presentation has been prepared.
     */
    public static final Marker PLAYBACK_ONPREPARED = new Marker("PLAYBACK_ONPREPARED");

    /**
     * Fired when a presentation is pre-initialized (prepared ahead of the play request).
     */
    public static final Marker PLAYBACK_PRE_INIT = new Marker("PLAYBACK_PRE_INIT");

    private PlaybackMarkers() {
    }
}
