/*
 * Stores a data rate as bits per second, converted once from the given unit. Equality and hashing
 * work on that bit count alone.
 */
package com.amazon.avod.media;

import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * An amount of data per second, such as a bit rate.
 */
public final class DataRate {
    private final long mBitsPerSecond;

    /**
     * @param amountPerSecond The amount transferred per second, in the given unit.
     * @param unit The unit of the amount.
     */
    public DataRate(final long amountPerSecond, @Nonnull final DataUnit unit) {
        // The unit converts the amount once, so the same rate given in different units compares
        // equal.
        mBitsPerSecond = Preconditions.checkNotNull(unit, "unit").toBits(amountPerSecond);
    }

    public long getBitsPerSecond() {
        return mBitsPerSecond;
    }

    /**
     * @return the rate in kilobits (1000 bits) per second, truncated
     */
    public long getKiloBitsPerSecond() {
        // Integer division drops the remainder: 1,999 bps gives 1 kbps.
        return mBitsPerSecond / 1000L;
    }

    @Override
    public boolean equals(final Object o) {
        // Only the bit count is compared.
        return o instanceof DataRate && ((DataRate) o).mBitsPerSecond == mBitsPerSecond;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mBitsPerSecond);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d bps", mBitsPerSecond);
    }
}
