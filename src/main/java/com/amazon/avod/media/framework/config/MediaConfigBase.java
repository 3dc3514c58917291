package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * This should be the base class for any config that controls settings for the common media layer code.
 */
public abstract class MediaConfigBase extends ServerConfigBase {

    /**
     * @return configuration value for long values with support for time unit conversion.
     */
    protected TimeConfigurationValue newTimeConfigurationValue(final String key, final TimeSpan defaultValue, final TimeUnit unit) {
        // Uses the server config type.
        return newTimeConfigurationValue(key, defaultValue, unit, ConfigType.SERVER);
    }

    /**
     * @return configuration value for long values with support for time unit conversion.
     */
    protected TimeConfigurationValue newTimeConfigurationValue(final String key,
                                                               final TimeSpan defaultValue,
                                                               final TimeUnit unit,
                                                               final ConfigType configType) {
        // The default is converted to the stored unit by truncation. For example, 30 s in
        // MILLISECONDS stores 30000, and 1500 µs stores 1.
        final ConfigurationValue<Long> result = newLongConfigValue(key,
                unit.convert(defaultValue.getTotalNanoSeconds(), TimeUnit.NANOSECONDS),
                configType);
        return new TimeConfigurationValue(result, unit);
    }

    protected ConfigurationValue<Set<String>> newSemicolonDelimitedStringSetConfigurationValue(final String key, final String... defaultValue) {
        // The defaults are joined into one ';'-separated string so that defaults and server values
        // go through the same splitter. Entries therefore must not contain ';'.
        return newStringSetConfigValue(key, Joiner.on(";").join(defaultValue), ";");
    }

    protected ConfigurationValue<List<String>> newSemicolonDelimitedStringListConfigurationValue(final String key, final String[] defaultValue) {
        return newStringListConfigValue(key, Joiner.on(";").join(defaultValue), ";");
    }


    /*
     * Converts a string set config value into a set of integers; entries that cannot be decoded are logged and skipped.
     */
    protected Set<Integer> createIntegerSetFromConfigurationValueStringSet(final ConfigurationValue<Set<String>> stringSet) {
        final Set<Integer> integerSet = Sets.newHashSet();
        for (final String stringVal : stringSet.getValue()) {
            try {
                // Long.decode accepts "0x" and "#" hex, and treats a leading 0 as octal, so "010"
                // gives 8. It does not trim whitespace. Narrowing to int wraps, so 0xFFFFFFFF
                // becomes -1.
                integerSet.add((int) Long.decode(stringVal).longValue());
            } catch (final NumberFormatException ex) {
                PlayerDLog.warnf("Unable to parse the error code in server config %s, due to NumberFormatException", stringVal);
            }
        }
        return integerSet;
    }

    /**
     * Converts a List of double-valued Strings to a double[] array.
     *
     * @param stringList the List of Strings to convert; Strings that cannot be decoded using
     *      Double.parseDouble become 0; must not be {@code null}.
     *
     * @return an array of doubles where each element in the array is the double-value decoded from each element in the supplied String List.
     */
    @Nonnull
    protected static double[] convertToDoubleArray(@Nonnull final List<String> stringList) {
        // There is exactly one slot per element. Unparseable elements become 0 instead of being
        // dropped, so positions stay aligned with the list.
        final double[] result = new double[stringList.size()];

        int index = 0;
        for (final String element : stringList) {
            double converted = 0;

            try {
                converted = Double.parseDouble(element);
            } catch (final NumberFormatException e) {
                PlayerDLog.exceptionf(e, "Invalid format for parsing double of %s", element);
            }

            result[index++] = converted;
        }

        return result;
    }

    /**
     * Converts a List of Strings to a String[] array.
     *
     * @param stringList the List of Strings to convert; must not be {@code null}.
     *
     * @return an array of Strings where each element in the array is the String element in the supplied String List.
     */
    @Nonnull
    protected static String[] convertToStringArray(@Nonnull final List<String> stringList) {
        // The presized array is filled in place by toArray.
        final String[] result = new String[stringList.size()];
        stringList.toArray(result);
        return result;
    }

}
