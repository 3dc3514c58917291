/*
 * Stores each unit as its size in bits, and every conversion divides the source's bit size by the
 * target's. The long overloads keep whole numbers exact where they can, and the float overloads
 * always go through double.
 */
package com.amazon.avod.util;

/**
 * Units of data amounts and conversions between them. Kilobits are 1000 bits (as in bit rates,
 * Kbps); kilobytes and megabytes are 1024 and 1024 * 1024 bytes (as in storage sizes).
 * <p>
 * Conversions from a whole number to bits or bytes return a whole number (truncated); all the
 * conversions taking a float return a float.
 */
public enum DataUnit {
    BITS(1L),
    KILOBITS(1000L),
    BYTES(8L),
    KILOBYTES(8L * 1024L),
    MEGABYTES(8L * 1024L * 1024L);

    private final long mBits;

    DataUnit(final long bits) {
        mBits = bits;
    }

    /**
     * When the source size is a whole multiple of the target, the value is multiplied by the exact
     * integer ratio, e.g. KILOBITS to BYTES multiplies by 1000 / 8 = 125. Otherwise the value goes
     * through double and is truncated toward zero, e.g. 12 BITS to BYTES is 12 * 1 / 8 = 1.5,
     * returned as 1.
     */
    private long convert(final long value, final DataUnit target) {
        if (mBits >= target.mBits && mBits % target.mBits == 0) {
            return value * (mBits / target.mBits);
        }
        return (long) ((double) value * mBits / target.mBits);
    }

    private float convert(final float value, final DataUnit target) {
        // Computed in double and narrowed to float once, so 1 KILOBYTES to KILOBITS gives 8192 /
        // 1000 = 8.192.
        return (float) ((double) value * mBits / target.mBits);
    }

    public long toBits(final long value) {
        return convert(value, BITS);
    }

    public float toBits(final float value) {
        return convert(value, BITS);
    }

    public long toBytes(final long value) {
        return convert(value, BYTES);
    }

    public float toBytes(final float value) {
        return convert(value, BYTES);
    }

    public float toKiloBits(final float value) {
        return convert(value, KILOBITS);
    }

    public float toKiloBytes(final float value) {
        return convert(value, KILOBYTES);
    }

    public float toMegaBytes(final float value) {
        return convert(value, MEGABYTES);
    }
}
