package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Seven constants are scanned linearly, and values() copies the array on each forValue call.
 */
public enum VideoContentType implements NamedEnum {
    LIVE_SHOULDER("LIVE_SHOULDER"),
    LIVE_LINEAR("LIVE_LINEAR"),
    LIVE_REPLAY("LIVE_REPLAY"),
    VOD_FEATURE("VOD_FEATURE"),
    TRAILER("TRAILER"),
    VIDEO_ROLL("VIDEO_ROLL"),
    LIVE_BROADCAST("LIVE_BROADCAST"),
    ;

    private final String strValue;

    VideoContentType(final String strValue) {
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
    public static VideoContentType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        // Strings must stay unique: the first declared match wins, so a duplicate string would
        // hide the later constant from lookup.
        for (final VideoContentType enumValue : VideoContentType.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
