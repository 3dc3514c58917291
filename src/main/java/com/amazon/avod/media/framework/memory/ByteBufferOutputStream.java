/*
 * Writes into a fixed-size ByteBuffer as an OutputStream; the constructor rewinds the buffer, so
 * writing starts at position 0, and a write past the limit becomes an IOException.
 */
package com.amazon.avod.media.framework.memory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Exposes a ByteBuffer through an OutputStream interface. Flush and close do nothing.
 */
public class ByteBufferOutputStream extends OutputStream {

    /**
     * The caller's buffer itself is written; a stream keeps this buffer even after
     * GrowableBuffer.ensureCapacity swaps in a larger one.
     */
    private final ByteBuffer mByteBuffer;

    /**
     * Constructs the OutputStream.
     * @param byteBuffer  The byte buffer to be exposed via OutputStream.
     */
    public ByteBufferOutputStream(final ByteBuffer byteBuffer) {
        mByteBuffer = byteBuffer;
        ((Buffer) mByteBuffer).rewind();
    }

    @Override
    public void write(final int value) throws IOException {
        try {
            mByteBuffer.put((byte) value);
        } catch (BufferOverflowException e) {
            // ByteBuffer.put checks the free space before copying, so a write that does not fit
            // leaves the buffer unchanged.
            throw new IOException("Writing past the end of the buffer. " + e.getCause());
        }
    }

    @Override
    public void write(@Nonnull final byte[] bytes) throws IOException {
        try {
            mByteBuffer.put(bytes);
        } catch (BufferOverflowException e) {
            throw new IOException("Writing past the end of the buffer." + e.getCause());
        }
    }

    @Override
    public void write(@Nonnull final byte[] bytes, final int byteOffset, final int length)
            throws IOException {
        try {
            // A bad offset or length raises IndexOutOfBoundsException, which is not caught here.
            mByteBuffer.put(bytes, byteOffset, length);
        } catch (BufferOverflowException e) {
            throw new IOException("Writing past the end of the buffer." + e.getCause());
        }
    }

    @Override
    public void flush() {
        // nothing to do.
    }

    @Override
    public void close() {
        // nothing to do.
    }
}
