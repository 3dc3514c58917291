/*
 * Like the other subclasses, it adds nothing to the base, so its meaning lies only in its type.
 * Its timestamp records when the event object was created.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

/**
 * An event announcing that a content session is ending.
 */
public class ContentEventSessionEnding extends ContentEventBase {

    /**
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     */
    public ContentEventSessionEnding(final PlayableContent content, final ContentSessionType sessionType) {
        super(content, sessionType);
    }
}
