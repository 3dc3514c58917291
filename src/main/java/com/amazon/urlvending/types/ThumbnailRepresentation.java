package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ThumbnailRepresentation implements NamedEnum {
    IN_MANIFEST("IN_MANIFEST"),
    /**
     * NONE resolves from "NONE" like any other value; it is not the null that forValue returns for
     * unrecognized strings.
     */
    NONE("NONE"),
    ;

    private final String strValue;

    ThumbnailRepresentation(final String strValue) {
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
    public static ThumbnailRepresentation forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final ThumbnailRepresentation enumValue : ThumbnailRepresentation.values()) {
            // Comparison is exact and case-sensitive, so "none" returns null.
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
