package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 *  Describes the various contract periods that can be associated with the contract,
 *  in order to attach related information like offers with each contract period.
 */
public enum ContractPeriodType implements NamedEnum {

    /**
     * <p>INTRODUCTORY_PERIOD Period type indicating the contract attribute is applicable to the introductory period</p>
     */
    INTRODUCTORY_PERIOD("INTRODUCTORY_PERIOD"),

    /**
     * <p>BASE_PERIOD Period type indicating the contract attribute is applicable to the base/regular period</p>
     */
    BASE_PERIOD("BASE_PERIOD"),

    /**
     * <p>FREE_TRIAL_PERIOD Period type indicating the contract attribute is applicable to a free trial period</p>
     */
    FREE_TRIAL_PERIOD("FREE_TRIAL_PERIOD");

    /**
     * The wire string. For every constant here it matches the constant's name.
     */
    private final String strValue;

    ContractPeriodType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /** Get an instance of the enum if {@link #getValue()} matches the argument. */
    public static ContractPeriodType forValue(final String value) {
        // Throws NullPointerException for null. Matching is exact and case-sensitive, and an
        // unrecognised string returns null rather than throwing.
        Preconditions.checkNotNull(value);
        for (final ContractPeriodType val : values()) {
            if (val.strValue.equals(value)) {
                return val;
            }
        }

        return null;
    }
}
