package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Error codes whose wire strings match the constant names exactly.
 */
public enum ErrorCode implements NamedEnum {
    /**
     * An invalid index was given.
     */
    INVALID_INPUT_BAD_INDEX("INVALID_INPUT_BAD_INDEX"),
    /**
     * There were too many requests to the resource.
     */
    THROTTLED("THROTTLED"),
    /**
     * Catch all for errors not handled explicitly.
     */
    UNKNOWN("UNKNOWN"),
    /**
     * An invalid argument was given.
     */
    INVALID_ARGUMENT("INVALID_ARGUMENT");
    private final String strValue;
    ErrorCode(final String strValue) {
        this.strValue = strValue;
    }
    @Override
    public String getValue() {
        return this.strValue;
    }
    /**
     * Returns null for an unrecognised string rather than throwing. A null argument throws
     * NullPointerException. Matching is exact and case-sensitive.
     */
    public static ErrorCode forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final ErrorCode enumVal : values()) {
            if (enumVal.strValue.equals(strValue)) {
                return enumVal;
            }
        }
        return null;
    }
}
