package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum VastTimelineType implements NamedEnum {
    ABSOLUTE("ABSOLUTE"),
    RELATIVE("RELATIVE"),
    ;

    /**
     * getValue() exposes this string; it equals the constant name for both values.
     */
    private final String strValue;

    VastTimelineType(final String strValue) {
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
    public static VastTimelineType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        // Exact, case-sensitive match against the uppercase strings; "absolute" returns null, and
        // null input has thrown by now.
        for (final VastTimelineType enumValue : VastTimelineType.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
