package com.amazon.atvtransitiontimecodeservice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Timecode marker types:
 *   CREDITS, INTRO, RECAP
 */
public enum TimecodeType implements NamedEnum {
    /**
     * INTRO and RECAP use the same strings as ElementType, but the two enums are separate types
     * and do not convert into each other.
     */
    CREDITS("CREDITS"),
    INTRO("INTRO"),
    RECAP("RECAP");

    private final String strValue;
    private TimecodeType(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * @return the String value of the enum
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * @param value A String representation of the enum
     * @return the corresponding TimecodeType or null if there is no match
     */
    public static TimecodeType forValue(final String value) {
        // A null argument throws NullPointerException; unknown values return null.
        Preconditions.checkNotNull(value);
        for (final TimecodeType tt : TimecodeType.values()) {
            if (tt.strValue.equals(value)) {
                return tt;
            }
        }
        return null;
    }
}
