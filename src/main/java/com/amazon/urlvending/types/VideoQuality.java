package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Declared UHD, SD, HD, so ordinal() and compareTo() do not rank quality from low to high.
 */
public enum VideoQuality implements NamedEnum {
    UHD("UHD"),
    SD("SD"),
    HD("HD"),
    ;

    private final String strValue;

    VideoQuality(final String strValue) {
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
    public static VideoQuality forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final VideoQuality enumValue : VideoQuality.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        // Unrecognized or differently cased strings return null.
        return null;
    }
}
