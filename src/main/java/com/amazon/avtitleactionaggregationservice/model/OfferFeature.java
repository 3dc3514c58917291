/*
 * Lists three offer features, each holding a string equal to its constant name, and looks a
 * constant up again from that string.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum OfferFeature implements NamedEnum {
    SUBSCRIPTION_OFFER_STAGES("SUBSCRIPTION_OFFER_STAGES"),
    PREFERRED_OFFERS("PREFERRED_OFFERS"),
    OFFER_TOKEN("OFFER_TOKEN");
    
    private final String strValue;

    private OfferFeature(final String strVal) {
        strValue = strVal;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match over all constants: OFFER_TOKEN returns that constant,
     * offer_token returns null, and null input throws NullPointerException.
     */
    public static OfferFeature forValue(final String inputval) {
        Preconditions.checkNotNull(inputval);
        for (OfferFeature val : OfferFeature.values()) {
            if (val.strValue.equals(inputval)) {
                return val;
            }
        }
        return null;
    }

}
