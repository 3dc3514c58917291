package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Key strings equal the constant names; forValue matches them exactly, so "cdn" or "CDN" return
 * null while "Cdn" returns Cdn.
 */
public enum UrlSetsMapKey implements NamedEnum {
    ContentType("ContentType"),
    Cdn("Cdn"),
    ;

    private final String strValue;

    UrlSetsMapKey(final String strValue) {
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
    public static UrlSetsMapKey forValue(final String strValue) {
        // Null input throws NullPointerException.
        Preconditions.checkNotNull(strValue);
        for (final UrlSetsMapKey enumValue : UrlSetsMapKey.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
