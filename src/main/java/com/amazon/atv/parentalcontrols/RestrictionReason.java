package com.amazon.atv.parentalcontrols;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Possible reasons for why a title is being restricted.
 */
public enum RestrictionReason implements NamedEnum {
    /**
     * Each constant carries its exact wire string, which getValue returns and forValue matches
     * against.
     */
    TIME_RESTRICTED_RATING("timeRestrictedRating"),
    RATING("rating"),
    INTERNAL_FAILURE("internalFailure"),
    CHILD_PROFILE("childProfile"),
    AGE_RESTRICTED_RATING("ageRestrictedRating"),
    PURCHASE_PIN_ENABLED("purchasePinEnabled"),
    ADULT("adult");

    private final String strValue;

    RestrictionReason(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    /** Return the string value of this Enum. */
    @Nonnull
    @Override
    public String getValue() {
        return this.strValue;
    }

    /** Converts a string into an enum value. */
    @Nullable
    public static RestrictionReason forValue(@Nonnull String value) {
        // Null input throws NullPointerException. The match is exact and case-sensitive: "rating"
        // gives RATING, but "Rating" gives null.
        Preconditions.checkNotNull(value);

        for (final RestrictionReason val : RestrictionReason.values()) {
            if (val.strValue.equals(value)) {
                return val;
            }
        }
        // Unknown strings return null rather than throwing, so callers must handle null.
        return null;
    }
}
