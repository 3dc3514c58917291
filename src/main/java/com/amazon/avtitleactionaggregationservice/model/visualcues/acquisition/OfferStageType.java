package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The wire values match the constant names exactly, and forValue matching is case-sensitive.
 */
public enum OfferStageType implements NamedEnum {
    PERIODIC("PERIODIC"),
    FIXED_DATE("FIXED_DATE");

    /**
     * This is the String representation of this enum value; this should be the same value as the enum name.
     */
    private final String strValue;

    /**
     * Constructs a new instance of {@link OfferStageType}.
     */
    private OfferStageType(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    /**
     * Get the value.
     */
    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Get the constant.
     */
    @Nullable
    public static OfferStageType forValue(@Nonnull final String value) {
        // A null argument throws NullPointerException, while an unknown string returns null rather
        // than throwing.
        Preconditions.checkNotNull(value);

        for (final OfferStageType returnVal : OfferStageType.values()) {
            if (returnVal.strValue.equals(value)) {
                return returnVal;
            }
        }

        return null;
    }
}
