/*
 * Lists the contract period kinds as a NamedEnum whose wire string equals each constant's name;
 * forValue maps a string back to its constant.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ContractPeriodType.
 */
public enum ContractPeriodType implements NamedEnum {
    INTRODUCTORY_PERIOD("INTRODUCTORY_PERIOD"),
    BASE_PERIOD("BASE_PERIOD"),
    FREE_TRIAL_PERIOD("FREE_TRIAL_PERIOD"),
    ;

    ContractPeriodType(final String strValue) {
        this.strValue = strValue;
    }

    private final String strValue;

    @Nonnull
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Runs a linear, case-sensitive scan: "BASE_PERIOD" returns BASE_PERIOD, while "base_period"
     * returns null. A null argument throws NullPointerException.
     */
    @Nullable
    public static ContractPeriodType forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (final ContractPeriodType v : values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }

        return null;
    }
}
