/*
 * Lists the two offer types, each with a wire string equal to its constant name, and maps a string
 * back to a constant through forValue.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum PrimeOfferType implements NamedEnum {

    MAGELLAN_PRIME("MAGELLAN_PRIME"),
    CLASSIC_PRIME("CLASSIC_PRIME");

    private final String strValue;

    PrimeOfferType(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Matches exactly and case-sensitively over the two constants: an unmatched string returns
     * null, and a null argument throws NullPointerException from checkNotNull.
     */
    public static PrimeOfferType forValue(String strValue) {
        Preconditions.checkNotNull(strValue);
        for (PrimeOfferType e : PrimeOfferType.values()) {
            if (e.strValue.equals(strValue)) {
                return e;
            }
        }

        return null;
    }
}
