/*
 * Names the two streaming technologies with their lower-case wire strings; getValue gives the
 * string and forValue the constant.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Streaming technology of the playback.
 */
public enum streamingType implements NamedEnum {
    DASH("dash"),
    SYE("sye");

    private final String strValue;

    private streamingType(final String strValue) {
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
    public static streamingType forValue(final String value) {
        Preconditions.checkNotNull(value);

        // Case-sensitive comparison: "dash" returns DASH, while "DASH", the constant's own name,
        // returns null.
        for (final streamingType enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
