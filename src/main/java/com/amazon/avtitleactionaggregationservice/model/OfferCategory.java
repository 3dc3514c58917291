/*
 * Lists three offer categories, each carrying a string equal to its constant name, and maps such a
 * string back to its constant.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum OfferCategory implements NamedEnum {
    TVOD("TVOD"),
    PRIME("PRIME"),
    SVOD("SVOD");
    
    private final String strValue;

    private OfferCategory(final String strVal) {
        strValue = strVal;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Case-sensitive linear scan: PRIME matches, prime returns null, and a null input throws
     * NullPointerException.
     */
    public static OfferCategory forValue(final String inputval) {
        Preconditions.checkNotNull(inputval);
        for (OfferCategory val : OfferCategory.values()) {
            if (val.strValue.equals(inputval)) {
                return val;
            }
        }
        return null;
    }

}
