/*
 * Immutable holder for one event message carried in a fragment: its ID, scheme, value and payload,
 * plus a presentation delta and a duration. Both times are kept as TimeSpans built from raw values
 * and a shared time scale. Instances come from Fragment.getEventMessages and are handed to
 * Mp4FragmentParser listeners.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

public class EventMessage {
    private final int mId;
    private final String mSchemeIdUri;
    private final String mValue;
    private final ByteBuffer mMessageData;
    private final TimeSpan mPresentationTimeDelta;
    private final TimeSpan mEventDuration;

    /**
     * The three reference arguments fail fast with a NullPointerException naming the argument.
     * Both raw times are converted with the same timeScale, so they must be expressed in one unit.
     */
    public EventMessage(int id, @Nonnull String schemeIdUri, @Nonnull String value, @Nonnull ByteBuffer messageData, long timeScale,
                        long presentationTimeDelta, long eventDuration) {
        mId = id;
        mSchemeIdUri = Preconditions.checkNotNull(schemeIdUri, "schemeIdUri");
        mValue = Preconditions.checkNotNull(value, "value");
        mMessageData = Preconditions.checkNotNull(messageData, "messageData");
        mPresentationTimeDelta = new TimeSpan(presentationTimeDelta, timeScale);
        mEventDuration = new TimeSpan(eventDuration, timeScale);
    }

    public int getId() {
        return mId;
    }

    /**
     * Returns "in which domain does the value of this event carry meaning".
     */
    @Nonnull
    public String getSchemeIdUri() {
        return mSchemeIdUri;
    }

    /**
     * Returns the value of this event.
     */
    @Nonnull
    public String getValue() {
        return mValue;
    }

    /**
     * Returns the message data of this event.
     */
    @Nonnull
    public ByteBuffer getMessageData() {
        // The stored buffer itself is returned, so relative reads by one holder move its position
        // for every other holder.
        return mMessageData;
    }

    /**
     * Playback time delta of this event.
     */
    @Nonnull
    public TimeSpan getPresentationTimeDelta() {
        return mPresentationTimeDelta;
    }

    /**
     * Playback duration of this event.
     */
    @Nonnull
    public TimeSpan getEventDuration() {
        return mEventDuration;
    }

    @Override
    public String toString() {
        return "EventMessage{" +
                "mId=" + mId +
                ", mSchemeIdUri='" + mSchemeIdUri + '\'' +
                ", mValue='" + mValue + '\'' +
                ", mMessageData=" + mMessageData +
                ", mPresentationTimeDelta=" + mPresentationTimeDelta +
                ", mEventDuration=" + mEventDuration +
                '}';
    }
}
