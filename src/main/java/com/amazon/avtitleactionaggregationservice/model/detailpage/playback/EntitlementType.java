/*
 * Names the nine entitlement kinds. Each constant carries the exact JSON string, which here
 * matches its own name; getValue returns that string and forValue maps a string back to a
 * constant.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Definition of Playback::EntitlementType
 */
public enum EntitlementType implements NamedEnum {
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

    EntitlementType(final String value) {
        this.strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Scans the constants in declaration order with a case-sensitive equals. A null argument
     * throws NullPointerException, and an unmatched string returns null; for example "RENTAL"
     * gives RENTAL but "rental" gives null.
     */
    public static EntitlementType forValue(final String valueToGet) {
        Preconditions.checkNotNull(valueToGet);
        for (EntitlementType type : EntitlementType.values()) {
            if (type.strValue.equals(valueToGet)) {
                return type;
            }
        }

        return null;
    }
}
