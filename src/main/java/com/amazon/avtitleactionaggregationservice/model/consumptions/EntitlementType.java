package com.amazon.avtitleactionaggregationservice.model.consumptions;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** The entitlement type for a title. */
public enum EntitlementType implements NamedEnum {
    /** The user has an active subscription to a third party benefit. */
    THIRD_PARTY_SUBSCRIPTION("THIRD_PARTY_SUBSCRIPTION"),

    /** The user entitlement is ad-supported. */
    AD_SUPPORTED("AD_SUPPORTED"),

    /** The title was rented to the user. */
    RENTAL("RENTAL"),

    /** The user entitlement type is unknown. */
    UNKNOWN("UNKNOWN"),

    /** The user entitlement is through an A4K subscription. */
    A4K_SUBSCRIPTION("A4K_SUBSCRIPTION"),

    /** The user is entitled to the title for free. */
    FREE("FREE"),

    /** The user is entitled to the title through their Prime subscription. */
    PRIME_SUBSCRIPTION("PRIME_SUBSCRIPTION"),

    /** The user is entitled to the title for free with ads through a third party subscription. */
    THIRD_PARTY_SUBSCRIPTION_FREE_WITH_ADS("THIRD_PARTY_SUBSCRIPTION_FREE_WITH_ADS"),

    /** The title was purchased by the user. */
    PURCHASE("PURCHASE");

    private final String strValue;

    private EntitlementType(final String p) {
        strValue = p;
    }

    /**
     * Returns the wire string, which for every constant here equals the constant name.
     */
    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * Maps a wire string to its constant by exact, case-sensitive match. Returns null for an
     * unmatched string and throws NullPointerException for null. Each call scans all constants.
     */
    public static EntitlementType forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (final EntitlementType ec : values()) {
            if (ec.strValue.equals(value)) {
                return ec;
            }
        }

        return null;
    }
}
