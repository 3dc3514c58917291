package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Represents the X-Ray decoration schemes currently supported.
 */
public enum DecorationScheme implements NamedEnum {

    /**
     * Represents the filmography X-Ray DecorationScheme.
     */
    FILMOGRAPHY("x-ray-filmography"),
    /**
     * Represents the Inceptionv1 X-Ray DecorationScheme.
     */
    FILMOGRAPHY_ANDROID_INCEPTION_V1("mobile-android-v1");

    private final String strValue;

    private DecorationScheme(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Gets an instance of {@link DecorationScheme} obtained from the given string.
     *
     * @param value The string value used to lookup the {@link DecorationScheme}.
     * @return an instance of {@link DecorationScheme}, or null if no scheme matches
     */
    public static DecorationScheme forValue(final String value) {
        // A null value throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(value);

        // Linear scan with an exact, case-sensitive match on the string value. If no scheme
        // matches, the method falls through and returns null.
        for (final DecorationScheme decorationScheme : DecorationScheme.values()) {
            if (decorationScheme.strValue.equals(value)) {
                return decorationScheme;
            }
        }

        return null;
    }
}
