/*
 * Names the three diagnostic action kinds and maps each one to its lower-case wire string, which
 * getValue returns and forValue matches back to a constant.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Kinds of diagnostic action.
 */
public enum actionType implements NamedEnum {
    TRACEROUTE("traceroute"),
    PING("ping"),
    HTTP("http");

    private final String strValue;

    private actionType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match on the string value. Unmatched strings return null, and a null
     * argument throws NullPointerException.
     */
    @Nullable
    public static actionType forValue(final String value) {
        Preconditions.checkNotNull(value);

        // Linear scan over all constants; with three constants this is at most three string
        // comparisons, and "Ping" matches nothing because the match is case-sensitive.
        for (final actionType enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
