package com.amazon.avod.media.framework.memory;

import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Stores a direct buffer which is intended for passing off to native code without copying down to
 * native memory. This provides growable storage for direct memory. This is useful for memory
 * which needs to dynamically grow.
 */
public abstract class DirectBuffer {

    protected ByteBuffer mByteBuffer;

    /**
     * Constructs a DirectBuffer with the given buffer capacity. The initial buffer's position 0 and
     * limit is set to the given capacity.
     *
     * @param sizeInBytes The initial size of the buffer. Must not be negative.
     */
    public DirectBuffer(final int sizeInBytes) {
        // A negative size fails fast here, before allocation.
        Preconditions.checkState(sizeInBytes >= 0, "numberOfBytes cannot be negative");

        // Direct memory, so native code can read it without a copy into native memory.
        mByteBuffer = ByteBuffer.allocateDirect(sizeInBytes);
    }

    /**
     * Ensure that the DirectBuffer has at least the requested capacity.
     *
     * @param capacity The requested capacity.
     */
    public abstract void ensureCapacity(final int capacity);

    /**
     * Gets the byte buffer. The buffer will be cleared. It is expected that the client will
     * write data to the buffer at some point.
     *
     * @return Buffer that the caller can write to.
     */
    @Nonnull
    public ByteBuffer getByteBufferForWriting() {
        ((Buffer) mByteBuffer).clear();

        // Clear only resets position and limit. Earlier bytes remain until overwritten.
        return mByteBuffer;
    }

    /**
     * Flips the buffer to allow the caller to read from it. It is expected that the client has
     * written data to the buffer.
     *
     * @return Buffer that the caller can read from.
     */
    @Nonnull
    public ByteBuffer getByteBufferForReading() {
        ((Buffer) mByteBuffer).flip();

        // Flip sets the limit to the bytes written and the position to zero. A second call without
        // writing in between sets the limit to the current position, zero if nothing has been
        // read.
        return mByteBuffer;
    }

    /**
     * Gets the capacity of the buffer. This may be greater than the number of bytes
     * the caller has written to the buffer.
     *
     * @return Capacity of the direct buffer.
     */
    public int getSize() {
        return mByteBuffer.capacity();
    }
}
