package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Each constant carries the exact string used on the wire.
 */
public enum TimeType implements NamedEnum {

    ABSOLUTE_UTC("AbsoluteUtc"),

    ABSOLUTE_PLAYBACK("AbsolutePlayback");

    /**
     * String representation of enum.
     */
    private final String strValue;

    /**
     * Create public, unique instances of enum for each strValue.
     */
    private TimeType(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * Return the string representation of TimeType.
     *
     * Example usage:
     * <code>TimeType.ABSOLUTE_UTC.getValue()</code>
     */
    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Matching is exact and case-sensitive. An unknown string returns null rather than throwing,
     * while a null argument throws NullPointerException.
     */
    public static TimeType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (TimeType timeType : values()) {
            if (timeType.strValue.equals(value)) {
                return timeType;
            }
        }

        return null;
    }
}
