/*
 * Builds a metric-safe token from a throwable in three steps: pick the media error code or the
 * class name, fall back to "Unknown" when the throwable is null or the value is empty, then
 * replace disallowed characters.
 */
package com.amazon.avod.util;

import com.amazon.avod.media.framework.error.MediaException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Turns errors into values fit for metric names and types: the error code of media exceptions,
 * else the exception's class name.
 */
public final class ErrorCodeUtils {
    private static final String UNKNOWN = "Unknown";

    private ErrorCodeUtils() {
    }

    /**
     * @return the error code of a {@link MediaException}, else the simple class name of the
     *         throwable; "Unknown" for null. Characters other than letters, digits, '-', '_' and '.'
     *         are replaced by '_', so the value can be part of a metric.
     */
    @Nonnull
    public static String extractReportableMetric(@Nullable final Throwable throwable) {
        if (throwable == null) {
            return UNKNOWN;
        }
        final String value;
        if (throwable instanceof MediaException) {
            value = ((MediaException) throwable).getErrorCode().toReportableString();
        } else {
            // An anonymous class has an empty simple name, which falls back to "Unknown" below.
            value = throwable.getClass().getSimpleName();
        }
        if (value == null || value.isEmpty()) {
            return UNKNOWN;
        }
        // E.g. "Foo Bar!" becomes "Foo_Bar_"; the hyphen is escaped so the character class reads
        // it as a character rather than a range.
        return value.replaceAll("[^A-Za-z0-9_.\\-]", "_");
    }
}
