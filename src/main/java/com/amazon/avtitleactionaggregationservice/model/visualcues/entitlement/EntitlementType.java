package com.amazon.avtitleactionaggregationservice.model.visualcues.entitlement;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Type of entitlement id redeemed for correspondingly.
 */
public enum EntitlementType implements NamedEnum {
    /**
     * Each wire string equals its constant's name. getValue returns it and forValue matches it.
     */
    THIRD_PARTY_SUBSCRIPTION("THIRD_PARTY_SUBSCRIPTION"),
    AD_SUPPORTED("AD_SUPPORTED"),
    RENTAL("RENTAL"),
    UNKNOWN("UNKNOWN"),
    A4K_SUBSCRIPTION("A4K_SUBSCRIPTION"),
    FREE("FREE"),
    PRIME_SUBSCRIPTION("PRIME_SUBSCRIPTION"),
    THIRD_PARTY_SUBSCRIPTION_FREE_WITH_ADS("THIRD_PARTY_SUBSCRIPTION_FREE_WITH_ADS"),
    PURCHASE("PURCHASE");

    private final String strValue;

    EntitlementType(@Nonnull final String value) {
        this.strValue = value;
    }

    @Override
    public String getValue() { return strValue; }

    /**
     * Get corresponding EntitlementType from value.
     *
     * @param value value in string
     * @return EntitlementType, or null if no type has this value
     */
    public static EntitlementType forValue(@Nonnull final String value) {
        // A null argument throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(value);
        // Linear, case-sensitive search. A string that matches no constant returns null, not
        // UNKNOWN.
        for (final EntitlementType entitlementType : values()) {
            if (entitlementType.strValue.equals(value))
                return entitlementType;
        }
        return null;
    }
}
