/*
 * Enumerates title family kinds as a NamedEnum, pairing each constant with an identical wire
 * string and resolving strings back through forValue.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Family.
 */
public enum Family implements NamedEnum {
    MOVIE("MOVIE"),
    SERIES("SERIES"),
    SEASON_PASS("SEASON_PASS"),
    EPISODE("EPISODE"),
    SEASON("SEASON"),
    ;

    Family(final String strValue) {
        this.strValue = strValue;
    }

    private final String strValue;

    @Nonnull
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Returns null for any unmatched string, such as "Movie", because matching is exact.
     * checkNotNull throws NullPointerException for a null input.
     */
    @Nullable
    public static Family forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (final Family v : values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }

        return null;
    }
}
