/*
 * A single-threaded dispatcher for ad events, named after this class so its delivery thread can be
 * told apart from other dispatchers.
 */
package com.amazon.avod.event;

import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;

/**
 * Event bus that carries ad playback events (ad breaks, ad clips, ad errors) to the handlers
 * registered on it. Events are delivered on a single dedicated thread, in the order they were
 * posted.
 */
public class AdEventTransport extends SingleThreadedEventDispatcher {
    public AdEventTransport() {
        super("AdEventTransport");
    }
}
