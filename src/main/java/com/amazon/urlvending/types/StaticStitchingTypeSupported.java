package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum StaticStitchingTypeSupported implements NamedEnum {
    Auxiliary("Auxiliary"),
    /**
     * None is an explicit value that forValue("None") returns; a null result instead signals an
     * unrecognized string, so the two must not be conflated.
     */
    None("None"),
    ;

    private final String strValue;

    StaticStitchingTypeSupported(final String strValue) {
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
    public static StaticStitchingTypeSupported forValue(final String strValue) {
        // Null input throws NullPointerException.
        Preconditions.checkNotNull(strValue);
        for (final StaticStitchingTypeSupported enumValue : StaticStitchingTypeSupported.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
