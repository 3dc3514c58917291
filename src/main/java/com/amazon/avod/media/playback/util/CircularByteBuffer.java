/*
 * Keeps bytes in a fixed-size array used as a ring: put writes at the write index and get reads at
 * the read index, each wrapping to index 0 at the array end. The two indexes move independently,
 * so mBytesInBuffer alone records how full the buffer is, which tells a full buffer from an empty
 * one when both indexes are equal.
 */
package com.amazon.avod.media.playback.util;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A fixed-size ring buffer of bytes. Operates in a similar manner to ByteBuffer, implementing
 * put and get (read) functions with minor differences.
 */
public class CircularByteBuffer {
    private final byte[] mBuffer;
    private int mReadPosition = 0;
    private int mWritePosition = 0;
    /**
     * Stored byte count, from 0 to capacity; position() and remaining() are derived from it.
     */
    private int mBytesInBuffer = 0;

    private CircularByteBuffer(int size) {
        mBuffer = new byte[size];
    }

    public static CircularByteBuffer allocate(int size) {
        return new CircularByteBuffer(size);
    }

    public CircularByteBuffer put(final byte[] src, final int offset, final int length) {
        if (this.remaining() < length) {
            throw new BufferOverflowException();
        }

        // With capacity 8, write index 6 and length 5, two bytes go to indexes 6 and 7 and three
        // go to 0 to 2, leaving the write index at 3.
        final int remainingBytesToEndOfBuffer = mBuffer.length - mWritePosition;
        final int bytesCopied = Math.min(length, remainingBytesToEndOfBuffer);
        System.arraycopy(src, offset, mBuffer, mWritePosition, bytesCopied);

        // A copy that ends exactly at the array end leaves the index at capacity; the next put
        // then copies zero bytes there and starts at index 0.
        mWritePosition = mWritePosition + bytesCopied;

        final int remainingLength = length - bytesCopied;
        if (remainingLength > 0) {
            System.arraycopy(src, offset + bytesCopied, mBuffer, 0, remainingLength);
            mWritePosition = remainingLength;
        }

        mBytesInBuffer = mBytesInBuffer + length;
        return this;
    }

    public CircularByteBuffer put(final ByteBuffer src, final int length) {
        if (this.remaining() < length) {
            throw new BufferOverflowException();
        }

        final int remainingBytesToEndOfBuffer = mBuffer.length - mWritePosition;
        final int bytesCopied = Math.min(length, remainingBytesToEndOfBuffer);
        src.get(mBuffer, mWritePosition, bytesCopied);

        mWritePosition = mWritePosition + bytesCopied;

        final int remainingLength = length - bytesCopied;
        if (remainingLength > 0) {
            src.get(mBuffer, 0, remainingLength);
            mWritePosition = remainingLength;
        }

        mBytesInBuffer = mBytesInBuffer + length;
        return this;
    }

    public CircularByteBuffer get(final ByteBuffer destination, final int length) {
        // Fails unless at least length bytes are stored.
        if (this.position() < length) {
            throw new BufferUnderflowException();
        }

        final int remainingBytesToEndOfBuffer = mBuffer.length - mReadPosition;
        final int bytesCopied = Math.min(length, remainingBytesToEndOfBuffer);

        destination.put(mBuffer, mReadPosition, bytesCopied);
        mReadPosition = mReadPosition + bytesCopied;

        final int remainingLength = length - bytesCopied;
        if (remainingLength > 0) {
            destination.put(mBuffer, 0, remainingLength);
            mReadPosition = remainingLength;
        }

        mBytesInBuffer = mBytesInBuffer - length;
        return this;
    }

    public CircularByteBuffer clear() {
        // Old bytes stay in the array until later puts overwrite them.
        mReadPosition = 0;
        mWritePosition = 0;
        mBytesInBuffer = 0;
        return this;
    }

    public int capacity() {
        return mBuffer.length;
    }

    public int position() {
        // Returns the stored byte count, not an index as in ByteBuffer.
        return mBytesInBuffer;
    }

    public int remaining() {
        return this.capacity() - this.position();
    }
}
