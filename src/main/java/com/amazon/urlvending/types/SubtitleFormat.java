package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * With a single constant, any string other than exactly "TTMLv2" (including "ttmlv2") resolves to
 * null.
 */
public enum SubtitleFormat implements NamedEnum {
    TTMLv2("TTMLv2"),
    ;

    private final String strValue;

    SubtitleFormat(final String strValue) {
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
    public static SubtitleFormat forValue(final String strValue) {
        // A null argument throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(strValue);
        for (final SubtitleFormat enumValue : SubtitleFormat.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
