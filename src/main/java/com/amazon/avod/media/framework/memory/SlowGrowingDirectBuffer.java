package com.amazon.avod.media.framework.memory;

import com.amazon.avod.util.DataUnit;

import java.nio.ByteBuffer;

/**
 * This buffer grows in steps of one megabyte.
 */
public class SlowGrowingDirectBuffer extends DirectBuffer {

    /**
     * Constructs a DirectBuffer with the given buffer capacity. The initial buffer's position 0 and
     * limit is set to the given capacity.
     *
     * @param numberOfBytes The initial size of the buffer. Must not be negative.
     */
    public SlowGrowingDirectBuffer(final int numberOfBytes) {
        super(numberOfBytes);
    }

    @Override
    public void ensureCapacity(final int capacity) {
        if (mByteBuffer.capacity() < capacity) {
            // Starting from at least one byte lets a zero-capacity buffer grow. Growth is in
            // one-megabyte steps, so from 0 the result is 1 byte plus that many steps.
            int localCapacity = Math.max(mByteBuffer.capacity(), 1);

            // Increment local capacity to the minimum capacity in steps of MebiBytes.
            while (localCapacity < capacity) {
                localCapacity += (int) DataUnit.MEGABYTES.toBytes(1.0F);
            }

            // Create new buffer with the new capacity and copy the existing data from the older one.
            final ByteBuffer oldByteBuffer = getByteBufferForReading();
            mByteBuffer = ByteBuffer.allocateDirect(localCapacity);

            // After the copy, the position sits just past the old data, so further writes append
            // to it.
            mByteBuffer.put(oldByteBuffer);
        }
    }
}
