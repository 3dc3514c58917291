package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Slate type -- Intro/Outro
 */
public enum SlateType implements NamedEnum {
    Intro("Intro"),
    Outro("Outro"),
    ;

    /**
     * getValue() returns this field; it equals the constant name for both slates.
     */
    private final String strValue;

    SlateType(final String strValue) {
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
    public static SlateType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        // Exact, case-sensitive match on "Intro" or "Outro"; null input throws, and any other
        // string returns null.
        for (final SlateType enumValue : SlateType.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
