/*
 * Gives the dispatcher base class a fixed name and adds nothing else; dispatching, subscription
 * and threading all come from SingleThreadedEventDispatcher.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;

/**
 * Event bus that carries content management events (downloads, manifests, errors) from a content session
 * to its subscribers. Events are delivered on a single dedicated thread, in the order they were posted.
 */
public class ContentManagementEventBus extends SingleThreadedEventDispatcher {
    public ContentManagementEventBus() {
        super("ContentManagementEventBus");
    }
}
