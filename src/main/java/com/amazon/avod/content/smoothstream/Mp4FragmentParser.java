package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.framework.memory.DirectBuffer;

import java.nio.ByteBuffer;
import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Checks and parses MP4 fragments, either from a ByteBuffer or from a byte array starting at an
 * offset. Event messages found in the most recent fragment are passed to the registered listeners.
 */
public interface Mp4FragmentParser {
    /**
     * Validate the data buffer.
     * <p>
     * The flag {@code allowEmpty} indicates if we allow this fragment to be empty(e.g. contains all skips, or has nothing at all).
     */
    boolean validate(ByteBuffer data, boolean allowEmpty) throws ContentException;

    /**
     * Validate the data byte array at the specified offset.
     * <p>
     * The flag {@code allowEmpty} indicates if we allow this fragment to be empty(e.g. contains all skips, or has nothing at all).
     * the flag {@code allowPartial} enables lazy downloading of the data buffer in which we may contain the byte array but not all the
     * box values inside of it.
     */
    boolean validate(byte[] data, int dataPrefix, int dataSize, boolean allowEmpty, boolean allowPartial, DirectBuffer tempBuffer) throws ContentException;

    /**
     * parse an MP4 fragment given a data buffer.
     * <p>
     * The flag {@code allowEmpty} indicates if we allow this fragment to be empty(e.g. contains all skips, or has nothing at all).
     */
    @Nonnull
    Fragment parse(ByteBuffer data, boolean allowEmpty) throws ContentException;

    /**
     * parse an MP4 fragment given a data byte array at a specified offset.
     * <p>
     * The flag {@code allowEmpty} indicates if we allow this fragment to be empty(e.g. contains all skips, or has nothing at all).
     */
    @Nonnull
    Fragment parse(byte[] data, int dataPrefix, int dataSize, boolean allowEmpty, @Nonnull DirectBuffer tempBuffer) throws ContentException;

    /**
     * Release all the borrowed upstream memory chunks from the parser.
     */
    void release();

    /**
     * Listeners are called with the messages from the most recently parsed fragment.
     */
    void addEventMessageListener(@Nonnull final EventMessageListener listener);

    void removeEventMessageListener(@Nonnull final EventMessageListener listener);

    /**
     * Receives one batch per fragment that carries event messages. A batch holds one or more
     * messages, not each message separately.
     */
    interface EventMessageListener {
        /**
         * Notify the client that one or more event messages are available
         * originating from the most recent Fragment.
         * @param eventMessages messages
         */
        void onEventMessage(@Nonnull Collection<EventMessage> eventMessages);
    }
}
