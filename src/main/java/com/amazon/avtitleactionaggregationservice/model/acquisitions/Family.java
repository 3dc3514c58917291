/*
 * Lists the product families as constants whose wire string, returned by getValue, equals the
 * constant's own name; forValue maps a string back to its constant.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum Family implements NamedEnum {
    MOVIE("MOVIE"),
    SEASON_PASS("SEASON_PASS"),
    EPISODE("EPISODE"),
    SEASON("SEASON");

    private final String strValue;

    Family(@Nonnull final String str) {
        this.strValue = str;
    }

    @Nonnull
    @Override
    public String getValue() {
        return this.strValue;
    }

    @Nullable
    public static Family forValue(@Nonnull final String str) {
        // A null argument throws NullPointerException; the scan is an exact, case-sensitive match,
        // and a string with no match returns null.
        Preconditions.checkNotNull(str);
        for (final Family val : Family.values()) {
            if (val.strValue.equals(str)) {
                return val;
            }
        }
        return null;
    }
}
