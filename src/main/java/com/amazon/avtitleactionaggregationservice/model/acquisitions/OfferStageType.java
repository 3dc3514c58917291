/*
 * Names the two stage types, PERIODIC and FIXED_DATE, each carrying a wire string equal to its
 * name; getValue returns that string and forValue looks it up.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum OfferStageType implements NamedEnum {
    PERIODIC("PERIODIC"),
    FIXED_DATE("FIXED_DATE");

    private final String strValue;

    OfferStageType(@Nonnull final String str) {
        this.strValue = str;
    }

    @Nonnull
    @Override
    public String getValue() {
        return this.strValue;
    }

    @Nullable
    public static OfferStageType forValue(@Nonnull final String str) {
        // A null string throws NullPointerException; otherwise an exact, case-sensitive scan
        // returns the match, or null when none matches.
        Preconditions.checkNotNull(str);
        for (final OfferStageType val : OfferStageType.values()) {
            if (val.strValue.equals(str)) {
                return val;
            }
        }
        return null;
    }
}
