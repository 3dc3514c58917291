package com.amazon.avod.media.framework.memory;

import java.nio.ByteBuffer;

/**
 * This {@link GrowableBuffer} only increases capacity when explicitly required.
 */
public class ConservativeGrowableBuffer extends GrowableBuffer {

    /**
     * Constructs a ConservativeGrowableBuffer with the given initial size.
     * @param sizeInBytes The initial size of the buffer.
     */
    public ConservativeGrowableBuffer(final int sizeInBytes) {
        super(sizeInBytes);
    }

    @Override
    public void ensureCapacity(final int capacity) {
        // This implementation resizes the buffer only on demand and without any recycling strategy.
        // It can, therefore, cause frequent memory allocations.

        // Increasing the size of the buffer?
        if (mBuffer.length < capacity) {
            // Grows to exactly the requested capacity. For example, 100 bytes asked to hold 150
            // becomes 150 bytes.
            final byte[] resizedBuffer = new byte[capacity];

            // Copy over existing buffer and set the new buffer.
            System.arraycopy(mBuffer, 0, resizedBuffer, 0, mBuffer.length);
            mBuffer = resizedBuffer;
            // Both the array and its wrapper are replaced. References obtained earlier still point
            // at the old storage.
            mByteBuffer = ByteBuffer.wrap(mBuffer);
        }
    }
}
