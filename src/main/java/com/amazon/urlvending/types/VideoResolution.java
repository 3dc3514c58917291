package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Constants are not in size order (720p, 2160p, 1080p, 576p), so ordinal comparison does not rank
 * resolutions.
 */
public enum VideoResolution implements NamedEnum {
    HD_720P("HD_720P"),
    UHD_2160P("UHD_2160P"),
    HD_1080P("HD_1080P"),
    SD_576P("SD_576P"),
    ;

    private final String strValue;

    VideoResolution(final String strValue) {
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
    public static VideoResolution forValue(final String strValue) {
        // Null throws NullPointerException, while strings such as "SD_480P" or "hd_720p" return
        // null.
        Preconditions.checkNotNull(strValue);
        for (final VideoResolution enumValue : VideoResolution.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
