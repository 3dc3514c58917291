/*
 * Lists the HTTP methods an action may use; there is a single constant, GET, whose wire string is
 * its own name.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * HTTP methods an HTTP action may use.
 */
public enum httpMethods implements NamedEnum {
    GET("GET");

    private final String strValue;

    private httpMethods(final String strValue) {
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
    public static httpMethods forValue(final String value) {
        Preconditions.checkNotNull(value);

        // With one constant, the scan matches only the exact string "GET"; "get" and every other
        // method name return null.
        for (final httpMethods enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
