package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Lookup is exact: "Bitrate" resolves, "bitrate" or "BitRate" return null, and a null argument
 * throws NullPointerException.
 */
public enum UrlsMapKey implements NamedEnum {
    ContentQuality("ContentQuality"),
    Language("Language"),
    Bitrate("Bitrate"),
    ;

    private final String strValue;

    UrlsMapKey(final String strValue) {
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
    public static UrlsMapKey forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final UrlsMapKey enumValue : UrlsMapKey.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        // Callers must check for null before using the key.
        return null;
    }
}
