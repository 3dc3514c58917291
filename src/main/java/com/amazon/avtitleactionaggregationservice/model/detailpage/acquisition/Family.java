package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Family type of the product
 */
public enum Family implements NamedEnum {

    /***
     * Movie product
     */
    MOVIE("MOVIE"),

    /***
     * Season pass product
     */
    SEASON_PASS("SEASON_PASS"),

    /***
     * Episode product
     */
    EPISODE("EPISODE"),

    /***
     * Season product
     */
    SEASON("SEASON")
    ;

    private final String strValue;

    Family(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Get the enum value represented by a given String.
     * @return The enum value represented by the given String, or null if none exists.
     */
    public static Family forValue(final String value) {
        // A null argument throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(value);
        // This is a linear, case-sensitive match on the wire string. An unknown value returns
        // null, not an exception.
        for (final Family i : Family.values()) {
            if (i.strValue.equals(value)) {
                return i;
            }
        }
        return null;
    }
    
}
