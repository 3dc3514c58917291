package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the period type.
 */
public enum ContractPeriodType implements NamedEnum {
    /**
     * This is used for indicating that the contract has introductory phase.
     */
    INTRODUCTORY_PERIOD("INTRODUCTORY_PERIOD"),

    /**
     * This is used for indicating that the contract has base phase.
     */
    BASE_PERIOD("BASE_PERIOD"),

    /**
     * This is used for indicating that the contract has free trial phase.
     */
    FREE_TRIAL_PERIOD("FREE_TRIAL_PERIOD");

    @Nonnull
    private final String strValue;

    ContractPeriodType(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    /**
     * Returns the wire string, which for every constant here is identical to its name.
     */
    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * Matches the exact, case-sensitive wire string. Returns null for an unknown value and throws
     * NullPointerException on null input.
     */
    @Nullable
    public static ContractPeriodType forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);

        for (@Nonnull final ContractPeriodType type : ContractPeriodType.values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }

        return null;
    }
}
