/*
 * Error codes, each tied to its wire string, with a lookup from string back to constant. It
 * declares a single constant, DEFAULT.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ErrorCodeType implements NamedEnum {
    DEFAULT("DEFAULT");

    private final String strValue;

    private ErrorCodeType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Case-sensitive linear scan over the constants. It returns null for an unknown string, and
     * checkNotNull rejects null input.
     */
    public static ErrorCodeType forValue(final String strValue) {
        com.google.common.base.Preconditions.checkNotNull(strValue);
        for(ErrorCodeType enumValue : ErrorCodeType.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
