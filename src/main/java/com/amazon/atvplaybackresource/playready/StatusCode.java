package com.amazon.atvplaybackresource.playready;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Each wire string is the same as the constant name, and matching is case-sensitive, so "granted"
 * gives no match.
 */
public enum StatusCode implements NamedEnum {
    DENIED("DENIED"),
    DEGRADED("DEGRADED"),
    ERROR("ERROR"),
    GRANTED("GRANTED");

    private final String strValue;

    private StatusCode(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Converts from string value of enum to StatusCode
     * @param value string value of enum
     * @return matching StatusCode, or null if none matches
     */
    public static StatusCode forValue(final String value) {
        // A null argument throws NullPointerException. An unknown string returns null.
        Preconditions.checkNotNull(value);

        for (final StatusCode candidate : values()) {
            if (candidate.strValue.equals(value)) {
                return candidate;
            }
        }
        return null;
    }
}
