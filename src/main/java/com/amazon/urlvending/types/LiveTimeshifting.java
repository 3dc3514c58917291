package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Constant names and strings are uppercase, so "enabled" does not resolve; lookup is exact and
 * returns null for it.
 */
public enum LiveTimeshifting implements NamedEnum {
    DISABLED("DISABLED"),
    ENABLED("ENABLED"),
    ;

    private final String strValue;

    LiveTimeshifting(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Finds the enum corresponding to the given string value.
     *
     * @param strValue  A non-null string value enumerated above
     * @return The enum corresponding to the given string value, or null if none could be found
     */
    public static LiveTimeshifting forValue(final String strValue) {
        // Null input throws NullPointerException here.
        Preconditions.checkNotNull(strValue);
        for (final LiveTimeshifting enumValue : LiveTimeshifting.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        // Callers must treat null as unrecognized.
        return null;
    }
}
