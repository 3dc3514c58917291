package com.amazon.avod.content.smoothstream.storage.singlefile;

import com.amazon.avod.content.ContentException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Interface that defined how a media file has to behave in order to work with the SingleFileStore
 */

public interface MediaFile extends Closeable {
    /**
     * Gets the contents of range as ByteBuffer
     *
     * @param range that represents a fragment of the contents
     * @return ByteBuffer that contains the contents of the file
     */
    @Nonnull
    ByteBuffer get(final ByteRange range) throws IOException;

    /**
     * Saves the byte content from input at the defined range in this file
     *
     * throws ContentException when input size is larger than range size
     */
    void put(final InputStream input, final ByteRange range) throws IOException, ContentException;
}
