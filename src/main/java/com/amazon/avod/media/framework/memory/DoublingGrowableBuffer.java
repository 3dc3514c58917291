package com.amazon.avod.media.framework.memory;

import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;

import java.nio.ByteBuffer;

/**
 * This implementation will double the buffer capacity whenever the capacity is insufficient.
 */
public class DoublingGrowableBuffer extends GrowableBuffer {

    /**
     * Constructs a DoublingGrowableBuffer of the given size.
     * @param sizeInBytes  The initial size.
     */
    public DoublingGrowableBuffer(final int sizeInBytes) {
        super(sizeInBytes);
    }

    @Override
    public void ensureCapacity(final int capacity) {
        // Increasing the size of the buffer?
        if (mBuffer.length < capacity) {
            // doubling strategy
            final int oldCapacity = mBuffer.length;
            // Starting from at least one keeps the doubling loop from staying at zero forever.
            int newCapacity = Math.max(oldCapacity, 1);
            // Doubles until the request is met. For example, 1000 asked for 3000 becomes 2000,
            // then 4000, and a capacity of 0 asked for 5 becomes 8.
            do { newCapacity *= 2; } while (newCapacity < capacity);
            final byte[] resizedBuffer = new byte[newCapacity];

            // Copy over existing buffer and set the new buffer.
            System.arraycopy(mBuffer, 0, resizedBuffer, 0, oldCapacity);
            mBuffer = resizedBuffer;
            // Replaces both fields. Streams and buffers obtained earlier keep writing to the old
            // array.
            mByteBuffer = ByteBuffer.wrap(mBuffer);

            PlayerDLog.logf("DoublingGrowableBuffer: Increasing capacity from %s MB to %s MB, "
                              + "requested size %s MB",
                            DataUnit.BYTES.toMegaBytes(oldCapacity),
                            DataUnit.BYTES.toMegaBytes(mBuffer.length),
                            DataUnit.BYTES.toMegaBytes(capacity));
        }
    }
}
