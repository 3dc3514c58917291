/*
 * Lists the two offer kinds, RENTAL and PURCHASE, each carrying the string used for it in JSON.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum TvodOfferType implements NamedEnum {
    RENTAL("RENTAL"),
    PURCHASE("PURCHASE")
    ;

    private final String strValue;

    private TvodOfferType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Linear, case-sensitive match on that string: "RENTAL" gives RENTAL, while "rental" or any
     * unknown string gives null, and a null argument fails checkNotNull.
     */
    public static TvodOfferType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final TvodOfferType v : TvodOfferType.values()) {
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }

}
