package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

/**
 * An event announcing that a frame rate has been measured.
 */
public class ContentFpsEvent extends ContentEventBase {
    private final double mFramesPerSecond;

    /**
     * 
     * @param content
     *            The content this event describes.
     * @param sessionType
     *            The type of session that caused this event to be generated.
     * @param framesPerSecond
     *            The framerate of the media.
     */
    public ContentFpsEvent(final PlayableContent content, final ContentSessionType sessionType, final double framesPerSecond) {
        super(content, sessionType);
        // Stored unchecked, so zero, negative or NaN values reach listeners as given.
        mFramesPerSecond = framesPerSecond;
    }

    /**
     * @return The frames per second contained by the event.
     */
    public double getFramesPerSecond() {
        return mFramesPerSecond;
    }
}
