/*
 * Adds no fields or behavior to ContentEventBase, so subscribers tell it apart from other events
 * only by its class. It carries the base's content, session type and creation time.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

/**
 * An event announcing that the content of a session is fully downloaded.
 */
public class ContentEventDownloaded extends ContentEventBase {

    /**
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     */
    public ContentEventDownloaded(final PlayableContent content, final ContentSessionType sessionType) {
        super(content, sessionType);
    }
}
