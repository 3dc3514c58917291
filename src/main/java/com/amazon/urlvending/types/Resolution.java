package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Strings differ from constant names: getValue() gives "1080p" while name() gives "RES_1080p", so
 * valueOf("1080p") fails where forValue("1080p") succeeds.
 */
public enum Resolution implements NamedEnum {
    /**
     * Declared out of size order, so ordinal comparison does not rank resolutions.
     */
    RES_480p("480p"),
    RES_2160p("2160p"),
    RES_1080p("1080p"),
    RES_720p("720p"),
    ;

    private final String strValue;

    Resolution(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Finds the enum corresponding to the given string value.
     *
     * @param strValue  A non-null string value enumerated above
     * @return The enum corresponding to the given string value, or null if none could be found
     */
    public static Resolution forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final Resolution enumValue : Resolution.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
