/*
 * Checks a settings map for a single required entry, callback_delayMillis, which must be a whole
 * number of milliseconds from one minute to 48 hours inclusive. Every failure is raised as the
 * checked InvalidConfigurationException, with a message naming the bad key or value.
 */
package com.amazon.avod.media.service.playbackoptimizationservice;

import com.amazon.avod.media.TimeSpan;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Validates configuration values for one heuristic
 */
class HeuristicsConfigurationValidator {

    /**
     * The bounds in milliseconds are 172,800,000 for 48 hours and 60,000 for one minute.
     */
    private static final long MAX_DELAY_TIME_MILLIS = TimeSpan.fromHours(48).getTotalMilliseconds();
    private static final long MIN_DELAY_TIME_MILLIS = TimeSpan.fromMinutes(1).getTotalMilliseconds();

    /**
     * Both ends are inclusive, so 60000 passes and 59999 fails with "59999 is not in range
     * 60000-172800000".
     */
    static void validateLongInRange(final long value, final long min, final long max) throws InvalidConfigurationException {
        if (value > max || value < min) {
            throw new InvalidConfigurationException(String.format(Locale.US, "%s is not in range %s-%s", value, min, max));
        }
    }

    /**
     * A missing key and a non-numeric value both become InvalidConfigurationException;
     * Long.parseLong accepts a leading sign, so "-5" parses and is left for the range check to
     * reject.
     */
    static long getLongValue(@Nonnull final Map<String, String> configurationMap, @Nonnull final String key)
            throws InvalidConfigurationException {
        final String value = configurationMap.get(key);

        if (value == null) {
            throw new InvalidConfigurationException(String.format(Locale.US, "Key %s not found", key));
        }

        try {
            return Long.parseLong(value);
        } catch (final NumberFormatException e) {
            throw new InvalidConfigurationException(String.format(Locale.US, "%s is not a long number", value));
        }
    }

    /**
     * Validates the configuration values for the map.
     *
     * @param configuration The configuration map
     * @throws InvalidConfigurationException if one of the configuration values is invalid.
     */
    public void validate(@Nonnull final Map<String, String> configuration) throws InvalidConfigurationException {
        // A null map becomes the checked exception rather than a NullPointerException, so callers
        // see one failure type.
        if (configuration == null) {
            throw new InvalidConfigurationException("configuration input is null!");
        }

        final long delay = getLongValue(configuration, "callback_delayMillis");
        validateLongInRange(delay, MIN_DELAY_TIME_MILLIS, MAX_DELAY_TIME_MILLIS);
    }

}
