/*
 * Lists the three update policies with their camelCase wire strings. getValue converts a constant
 * to its string, and forValue converts a string back.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Each constant carries its wire string; for example, STALE_WHILE_REFRESH is read and written as
 * "staleWhileRefresh".
 */
public enum UpdatePolicyType implements NamedEnum {
    STALE_WHILE_REFRESH("staleWhileRefresh"),
    NEVER_STALE("neverStale"),
    STALE_IF_ERROR("staleIfError")

    ;

    UpdatePolicyType(final String value) {
        strValue = value;
    }

    /**
     * Declared after the constructor that sets it. This is legal, since each constant's
     * constructor call assigns it exactly once.
     */
    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * Case-sensitive match. Unknown strings return null; null input throws NullPointerException.
     */
    public static UpdatePolicyType forValue(String value) {
        Preconditions.checkNotNull(value);
        // Walks the constants in declaration order, and the first exact string match wins.
        for (UpdatePolicyType e : values()) {
            if(e.strValue.equals(value)){
                return e;
            }
        }

        return null;
    }
}
