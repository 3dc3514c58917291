/*
 * Reads a ByteBuffer as an InputStream, moving the buffer's own position with each read, so the
 * buffer and the stream share one cursor; both read methods return -1 once no bytes remain.
 */
package com.amazon.avod.media.framework.memory;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Exposes a ByteBuffer through an InputStream interface.
 */
public class ByteBufferInputStream extends InputStream {

    private final ByteBuffer mByteBuffer;

    /**
     * Constructs the InputStream.
     * @param byteBuffer  The byte buffer wrapped by the InputStream.
     */
    public ByteBufferInputStream(@Nonnull final ByteBuffer byteBuffer) {
        mByteBuffer = Preconditions.checkNotNull(byteBuffer, "byteBuffer");
    }

    @Override
    public int read() throws IOException {
        if (!mByteBuffer.hasRemaining()) {
            return -1;
        }

        // The mask maps bytes to 0..255, so a stored 0xFF comes back as 255 and not as -1, which
        // callers would take for end of stream.
        return mByteBuffer.get() & 0xFF;
    }

    @Override
    public int read(@Nonnull final byte[] bytes, final int byteOffset, final int length)
            throws IOException {
        if (!mByteBuffer.hasRemaining()) {
            return -1;
        }

        // At most the remaining bytes are copied: with 3 left and length 10, 3 are copied and 3
        // returned.
        final int remainingBytes = Math.min(length, mByteBuffer.remaining());
        mByteBuffer.get(bytes, byteOffset, remainingBytes);
        return remainingBytes;
    }
}
