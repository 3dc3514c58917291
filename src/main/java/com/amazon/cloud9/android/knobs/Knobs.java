package com.amazon.cloud9.android.knobs;

import android.os.SystemProperties;

import javax.annotation.Nullable;

/**
 * Simple interface for getting system properties.
 */
@Deprecated
public class Knobs {

    /**
     * Gets the value associated with the specified system property. If the value is not set, null is returned.
     * @param key cannot be null or an empty string.
     * @return null if the specified key has no value.
     */
    @Nullable
    public static String get(final String key) {
        // An unset property and one set to the empty string both come back as null.
        return emptyToNull(get(key, ""));
    }

    /**
     * Gets the value associated with the specified key.
     * @param key the system property name.
     * @param defaultValue if the return value is empty, then the default value is returned instead.
     */
    public static String get(final String key, final String defaultValue) {
        // This returns the default only when the property is missing or empty. Any other text is
        // returned as it is.
        return SystemProperties.get(key, defaultValue);
    }

    /**
     * Gets the value associated with the specified key.
     * @param key the system property name.
     * @param defaultValue if the return value is empty, then the default value is returned instead.
     */
    public static boolean get(final String key, final boolean defaultValue) {
        // parseBoolean gives false for any text other than "true" in any case. A malformed value
        // therefore reads as false, not as the default.
        return Boolean.parseBoolean(get(key, Boolean.toString(defaultValue)));
    }

    /**
     * Gets the value associated with the specified key.
     * @param key the system property name.
     * @param defaultValue if the return value is empty, then the default value is returned instead.
     */
    public static int get(final String key, final int defaultValue) {
        // A value that is not a decimal int throws NumberFormatException instead of falling back
        // to the default.
        return Integer.parseInt(get(key, Integer.toString(defaultValue)));
    }

    /**
     * Gets the value associated with the specified key.
     * @param key the system property name.
     * @param defaultValue if the return value is empty, then the default value is returned instead.
     */
    public static long get(final String key, final long defaultValue) {
        // A value that is not a decimal long throws NumberFormatException instead of falling back
        // to the default.
        return Long.parseLong(get(key, Long.toString(defaultValue)));
    }

    /**
     * Returns null if input string is null or empty.
     * @param string string may be null or empty.
     * @return null iff input is null or empty string.
     */
    @Nullable
    private static String emptyToNull(@Nullable final String string) {
        return (string == null || string.isEmpty()) ? null : string;
    }

    /* Class is not instantiable */
    private Knobs() {
    }
}
