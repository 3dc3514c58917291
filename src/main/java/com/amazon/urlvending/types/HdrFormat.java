package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum HdrFormat implements NamedEnum {
    HDR10("HDR10"),
    DOLBY_VISION("DOLBY_VISION"),
    /**
     * NONE is a real constant: forValue("NONE") returns it, while an unrecognized string returns
     * null, so the two cases stay distinguishable.
     */
    NONE("NONE"),
    ;

    private final String strValue;

    HdrFormat(final String strValue) {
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
    public static HdrFormat forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final HdrFormat enumValue : HdrFormat.values()) {
            // Comparison is case-sensitive.
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
