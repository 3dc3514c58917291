/*
 * Holds the JSON unit names for xray values; forValue maps a wire string to its constant.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum Unit implements NamedEnum {
    percentage("percentage")

    ;

    Unit(final String value) {
        strValue = value;
    }

    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * Throws NullPointerException for null input, and returns null when no constant's string
     * matches exactly.
     */
    public static Unit forValue(String value) {
        Preconditions.checkNotNull(value);
        for (Unit e : values()) {
            if(e.strValue.equals(value)){
                return e;
            }
        }

        return null;
    }
}
