package com.amazon.avod.media.framework.memory;

import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Provides growable storage for memory.
 * Useful for memory which needs to dynamically grow.
 */
public abstract class GrowableBuffer {
    protected byte[] mBuffer;
    protected ByteBuffer mByteBuffer;

    /**
     * Constructs a GrowableBuffer.
     * @param sizeInBytes  The initial size of the buffer.
     */
    public GrowableBuffer(final int sizeInBytes) {
        mBuffer = new byte[sizeInBytes];
        // mByteBuffer always wraps mBuffer. Subclasses replace both together when growing.
        mByteBuffer = ByteBuffer.wrap(mBuffer);
    }

    /**
     * Ensures that the buffer has at least the requested capacity.
     * @param capacity  The requested capacity.
     */
    public abstract void ensureCapacity(final int capacity);

    /**
     * @return An OutputStream for writing to the buffer.
     */
    public OutputStream getOutputStream() {
        // The stream is bound to the current ByteBuffer. After a resize, obtain a new stream.
        return new ByteBufferOutputStream(mByteBuffer);
    }

    /**
     * @return The ByteBuffer wrapped by this GrowableBuffer.
     */
    public ByteBuffer getByteBuffer() {
        ((Buffer) mByteBuffer).clear();
        return mByteBuffer;
    }

    /**
     * @return The byte[] wrapped by this GrowableBuffer.
     */
    public byte[] getBuffer() {
        return mBuffer;
    }

    /**
     * @return The size of the buffer.
     */
    public int getSize() {
        return mBuffer.length;
    }

    /**
     * Double the size of the buffer.
     */
    public void doubleSize() {
        // With a size of 0 the request is 0, so the buffer does not grow.
        ensureCapacity(getSize() * 2);
    }
}
