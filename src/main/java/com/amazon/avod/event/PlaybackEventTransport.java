/*
 * A single-threaded dispatcher for a playback session's events; it adds nothing but the name
 * passed to SingleThreadedEventDispatcher, which identifies its thread.
 */
package com.amazon.avod.event;

import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;

/**
 * Event bus that carries the playback events of one playback session (player state, errors,
 * diagnostics, reporting events) to the handlers registered on it. Events are delivered on a
 * single dedicated thread, in the order they were posted.
 */
public class PlaybackEventTransport extends SingleThreadedEventDispatcher {
    public PlaybackEventTransport() {
        super("PlaybackEventTransport");
    }
}
