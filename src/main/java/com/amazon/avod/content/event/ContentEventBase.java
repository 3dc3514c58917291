package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

/**
 * Base class of the events posted on the {@link ContentManagementEventBus}: each names the content it belongs to
 * and the type of session during which it occurred.
 */
public abstract class ContentEventBase {

    private final PlayableContent mContent;
    private final ContentSessionType mSessionType;

    /**
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     */
    protected ContentEventBase(final PlayableContent content, final ContentSessionType sessionType) {
        mContent = content;
        mSessionType = sessionType;
    }

    /**
     * @return The content the event belongs to.
     */
    public PlayableContent getContent() {
        return mContent;
    }

    /**
     * @return The type of session during which the event occurred.
     */
    public ContentSessionType getSessionType() {
        return mSessionType;
    }
}
