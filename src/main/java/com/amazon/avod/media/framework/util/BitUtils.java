/*
 * Cuts a run of bits out of an int and moves it to a given position inside one byte. The
 * preconditions keep the result within a byte.
 */
package com.amazon.avod.media.framework.util;

import com.google.common.base.Preconditions;

/**
 * Bit manipulation helpers for building binary headers.
 */
public final class BitUtils {
    private static final int BITS_PER_BYTE = 8;

    private BitUtils() {
    }

    /**
     * Takes {@code length} bits of {@code value}, starting at bit {@code sourceOffset} (0 is the
     * least significant bit), and places them at bit {@code targetOffset} of a byte. For example,
     * (2, 0, 3, 5) gives 0b00010000.
     *
     * @return the byte, as an int in 0..255
     */
    public static int createMaskedByte(final int value, final int sourceOffset, final int targetOffset, final int length) {
        Preconditions.checkArgument(sourceOffset >= 0, "sourceOffset must not be negative");
        // The field must lie wholly inside bits 0 to 7, so the result never exceeds 255;
        // targetOffset 6 with length 3 is rejected.
        Preconditions.checkArgument(targetOffset >= 0 && length > 0 && targetOffset + length <= BITS_PER_BYTE,
                "The bits must fit in one byte: targetOffset %s, length %s", targetOffset, length);
        // length is at most 8 here, so the shift cannot overflow; length 4 gives 0b1111.
        final int mask = (1 << length) - 1;
        // Unsigned shift, then mask, then move: value 0xB4, sourceOffset 4, targetOffset 0 and
        // length 4 give 0x0B.
        return ((value >>> sourceOffset) & mask) << targetOffset;
    }
}
