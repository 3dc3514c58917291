package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum FrameRate implements NamedEnum {
    High("High"),
    Standard("Standard"),
    ;

    private final String strValue;

    FrameRate(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Finds the enum corresponding to the given string value.
     *
     * @param strValue  A non-null string value enumerated above
     * @return The enum corresponding to the given string value, or null if none could be found
     */
    public static FrameRate forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        // Matching uses String.equals, so it is exact and case-sensitive: "high" returns null, and
        // only "High" finds High.
        for (final FrameRate enumValue : FrameRate.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        // Callers must handle null for unrecognized input.
        return null;
    }
}
