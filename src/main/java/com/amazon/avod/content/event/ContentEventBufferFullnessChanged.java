package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;

/**
 * An event announcing changed buffer fullness.
 */
public class ContentEventBufferFullnessChanged extends ContentEventBase {

    /**
     * Package-private and set only in the constructor. Neither value is checked, so the stream may
     * be null and the fullness is not range-checked.
     */
    final long mBufferFullnessInNanoseconds;

    final StreamIndex mStream;

    /**
     * 
     * @param content
     *            The content the event belongs to.
     * @param sessionType
     *            The type of session during which the event occurred.
     * @param bufferFullnessInNanoseconds
     *            The fullness of the buffer in nanoseconds.
     * @param stream
     *            The stream of the buffer.
     */
    public ContentEventBufferFullnessChanged(final PlayableContent content, final ContentSessionType sessionType, final long bufferFullnessInNanoseconds,
        final StreamIndex stream) {
        super(content, sessionType);
        // This is time, not bytes. For example, 2.5 s of buffered media is 2_500_000_000.
        mBufferFullnessInNanoseconds = bufferFullnessInNanoseconds;
        mStream = stream;
    }

    /**
     * @return The fullness of the buffer in nanoseconds.
     */
    public long getBufferFullnessInNanos() {
        return mBufferFullnessInNanoseconds;
    }

    /**
     * @return The stream of the buffer.
     */
    public StreamIndex getStream() {
        return mStream;
    }
}
