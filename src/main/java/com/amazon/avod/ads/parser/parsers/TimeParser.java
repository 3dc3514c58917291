/*
 * Converts ISO-8601 duration text to milliseconds with java.time.Duration, turning parse failures
 * into IllegalArgumentException.
 */
package com.amazon.avod.ads.parser.parsers;

import com.google.common.base.Preconditions;

import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Parses the durations and offsets of the live ad tracking data, written as ISO-8601 durations
 * (for example "PT1M30.5S").
 */
public final class TimeParser {
    private TimeParser() {
    }

    /**
     * @return the duration in milliseconds
     * @throws IllegalArgumentException when the text is no ISO-8601 duration
     */
    public static long parseDurationToMilliseconds(@Nonnull final String duration) {
        Preconditions.checkNotNull(duration, "duration");
        try {
            // Trimming and upper-casing let "pt1m30.5s" parse like "PT1M30.5S", which gives 90500
            // ms; Duration.parse also accepts days, so "P1D" gives 86400000.
            return Duration.parse(duration.trim().toUpperCase(Locale.US)).toMillis();
        } catch (final DateTimeParseException e) {
            throw new IllegalArgumentException(
                    String.format(Locale.US, "Not an ISO-8601 duration: %s", duration), e);
        }
    }
}
