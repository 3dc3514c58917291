package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum IncludeOrExclude implements NamedEnum {
    Exclude("Exclude"),
    IncludeOnly("IncludeOnly"),
    ;

    /**
     * getValue() returns this string, which equals the constant name for both values.
     */
    private final String strValue;

    IncludeOrExclude(final String strValue) {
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
    public static IncludeOrExclude forValue(final String strValue) {
        // Passing null fails fast with NullPointerException; only the exact strings "Exclude" and
        // "IncludeOnly" resolve, and anything else returns null.
        Preconditions.checkNotNull(strValue);
        for (final IncludeOrExclude enumValue : IncludeOrExclude.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
