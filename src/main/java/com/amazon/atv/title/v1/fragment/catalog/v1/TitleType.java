package com.amazon.atv.title.v1.fragment.catalog.v1;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
* The type of a title.
*/
public enum TitleType implements NamedEnum {
    /** A movie title. */
    MOVIE("MOVIE"),
    /** An episode title. */
    EPISODE("EPISODE"),
    /** A show title. */
    SHOW("SHOW"),
    /** A season title. */
    SEASON("SEASON");

    TitleType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Matches the exact, case-sensitive wire string. For example, "MOVIE" gives MOVIE, but "movie"
     * gives null. Any unknown value returns null, and a null argument throws NullPointerException.
     */
    public static TitleType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final TitleType type : values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        return null;
    }

    private final String strValue;
}
