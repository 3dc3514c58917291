package com.amazon.atvtransitiontimecodeservice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * The type of the requested content.
 */
public enum ContentType implements NamedEnum {
    /** A single movie */
    MOVIE("MOVIE"),
    /** Metadata for the whole series */
    SERIES("SERIES"),
    /** Metadata for a specific episode */
    EPISODE("EPISODE"),
    /** Metadata for a specific season */
    SEASON("SEASON");

    private final String strValue;
    private ContentType(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * @return the String value of the enum
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * @param value A String representation of the enum
     * @return the corresponding ContentType or null if there is no match
     */
    public static ContentType forValue(final String value) {
        // A null argument throws NullPointerException; only a non-null unknown string yields null.
        Preconditions.checkNotNull(value);
        for (final ContentType enumValue : ContentType.values()) {
            // Exact, case-sensitive comparison, so "Movie" finds nothing and returns null.
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
