/*
 * Holds what every content event shares: the content, the session type and a creation timestamp.
 * All three are set once in the constructor and never change afterwards. Subclasses pass only
 * content and session type up, and the base takes the timestamp when the subclass constructor
 * calls super.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

import java.util.concurrent.TimeUnit;

/**
 * Base class of the events posted on the {@link ContentManagementEventBus}: each names the content it belongs to
 * and the type of session during which it occurred.
 */
public abstract class ContentEventBase {

    private final PlayableContent mContent;
    private final ContentSessionType mSessionType;
    private final long mEpochTimeInNanos;

    /**
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     */
    protected ContentEventBase(final PlayableContent content, final ContentSessionType sessionType) {
        mContent = content;
        mSessionType = sessionType;
        // Wall-clock milliseconds converted to nanoseconds, so the value has only millisecond
        // resolution. For example, 1500 ms becomes 1500000000 ns, and the last six digits are
        // always zero. Because it comes from the system clock, the value also follows clock
        // adjustments.
        mEpochTimeInNanos = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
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

    /**
     * @return The title id of the content the event belongs to, null without content.
     */
    public String getTitleId() {
        // The constructor does not reject a null content, so this getter guards against it, while
        // getContent returns that null as is.
        return mContent == null ? null : mContent.getTitleId();
    }

    /**
     * @return The wall-clock time the event was created, in nanoseconds since the epoch.
     */
    public long getEpochTimeInNanos() {
        return mEpochTimeInNanos;
    }
}
