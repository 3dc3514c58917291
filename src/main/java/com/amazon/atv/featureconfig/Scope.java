/*
 * Ties the strings "device" and "customer" to two enum constants; getValue gives the string and
 * forValue looks a constant up by it.
 */
package com.amazon.atv.featureconfig;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum Scope implements NamedEnum {
    DEVICE(Scope.ScopeStrings.DEVICE),
    CUSTOMER(Scope.ScopeStrings.CUSTOMER)
    ;

    private static final class ScopeStrings {
        public static final String DEVICE = "device";
        public static final String CUSTOMER = "customer";
    }

    private final String strValue;

    private Scope(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Case-sensitive linear match: unknown strings return null, and a null argument throws
     * NullPointerException.
     */
    public static Scope forValue(final String enumVal) {
        Preconditions.checkNotNull(enumVal);
        for (final Scope val : values()) {
            if (val.getValue().equals(enumVal)) {
                return val;
            }
        }
        return null;
    }
}
