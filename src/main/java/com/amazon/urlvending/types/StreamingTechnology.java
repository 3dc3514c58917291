package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum StreamingTechnology implements NamedEnum {
    SS("SS"),
    MP4("MP4"),
    DASH("DASH"),
    HLS("HLS"),
    SYE("SYE"),
    ;

    /**
     * Serialized by getValue(); each string currently equals its constant name.
     */
    private final String strValue;

    StreamingTechnology(final String strValue) {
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
    public static StreamingTechnology forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        // Exact match on the constant strings, all uppercase; "dash" or "Hls" return null, and
        // null input has already thrown above.
        for (final StreamingTechnology enumValue : StreamingTechnology.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
