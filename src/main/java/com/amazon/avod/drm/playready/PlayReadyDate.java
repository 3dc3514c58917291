/*
 * Turns the two date encodings found in a rights map into java.util.Date values. Hex PlayReady
 * dates are shifted from their own epoch to the Unix epoch and scaled from 100 ns ticks to
 * milliseconds. Decimal Android timestamps are taken as milliseconds unchanged.
 */
package com.amazon.avod.drm.playready;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Converts the date values of a PlayReady rights map into {@link Date}s.
 */
public final class PlayReadyDate {
    /**
     * PlayReady dates count 100 ns ticks since 1601-01-01 UTC (FILETIME); this is the tick count
     * at the Unix epoch.
     */
    private static final long FILETIME_TICKS_AT_UNIX_EPOCH = 116444736000000000L;
    /**
     * One millisecond is 10,000 ticks of 100 ns.
     */
    private static final long FILETIME_TICKS_PER_MILLISECOND = 10000L;

    private PlayReadyDate() {
    }

    /**
     * @param playReadyDate a hex encoded PlayReady (FILETIME) date, as the rights map holds it
     * @throws NumberFormatException if the value is not hex
     */
    @Nonnull
    public static Date javaDateFromPlayReadyDate(@Nonnull final String playReadyDate) {
        // Parsing as unsigned keeps values with the top bit set from throwing; surrounding
        // whitespace is trimmed first.
        final long ticks = Long.parseUnsignedLong(playReadyDate.trim(), 16);
        // Ticks equal to the epoch constant give Date(0), and 10,000 ticks more give 1 ms;
        // division truncates toward zero, so a partial millisecond is dropped.
        return new Date((ticks - FILETIME_TICKS_AT_UNIX_EPOCH) / FILETIME_TICKS_PER_MILLISECOND);
    }

    /**
     * @param androidTimeStamp milliseconds since the Unix epoch, in decimal
     * @throws NumberFormatException if the value is not a decimal number
     */
    @Nonnull
    public static Date javaDateFromAndroidTimeStamp(@Nonnull final String androidTimeStamp) {
        // Surrounding whitespace is trimmed, then the value is used as epoch milliseconds with no
        // scaling.
        return new Date(Long.parseLong(androidTimeStamp.trim()));
    }
}
