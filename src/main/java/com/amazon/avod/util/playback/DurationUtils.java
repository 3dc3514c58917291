/*
 * Turns a clock-style time string into a duration in milliseconds by parsing it as a UTC date with
 * a caller-given pattern. A pattern with no date fields falls on the epoch day, so the parsed
 * instant equals the elapsed time.
 */
package com.amazon.avod.util.playback;

import com.google.common.base.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nonnull;

/**
 * Reads durations written as clock times.
 */
public final class DurationUtils {
    private DurationUtils() {
    }

    /**
     * Reads a duration written in the given date format, for example "00:01:02.500" with
     * "HH:mm:ss.SSS" gives 62500.
     *
     * @return the duration in milliseconds
     * @throws ParseException when the text does not match the format
     */
    public static long makeTimeInMillisFromString(@Nonnull final String format, @Nonnull final String time)
            throws ParseException {
        Preconditions.checkNotNull(format, "format");
        Preconditions.checkNotNull(time, "time");
        // A new formatter is made on every call, so no formatter is ever shared between threads.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        // With UTC there is no zone offset, so "00:00:00.000" gives 0 rather than a shifted value.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects out-of-range fields, for example "00:61:00.000" throws
        // ParseException instead of rolling over into the next hour.
        dateFormat.setLenient(false);
        // Leading and trailing spaces are removed first, so " 00:00:01.000 " still gives 1000.
        return dateFormat.parse(time.trim()).getTime();
    }
}
