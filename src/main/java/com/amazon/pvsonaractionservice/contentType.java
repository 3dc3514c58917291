/*
 * Lists the kinds of content a playback may be, each tied to a lower-case string that getValue
 * returns and forValue maps back.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Type of content being played.
 */
public enum contentType implements NamedEnum {
    /**
     * NONE is an ordinary constant with its own string "none"; it is not the same as the null that
     * forValue returns for an unknown string.
     */
    NONE("none"),
    LIVESTREAMING("livestreaming"),
    TRAILER("trailer"),
    FEATURE("feature"),
    EXTERNAL("external");

    private final String strValue;

    private contentType(final String strValue) {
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
    public static contentType forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (final contentType enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
