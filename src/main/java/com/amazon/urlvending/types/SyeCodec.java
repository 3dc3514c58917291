package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum SyeCodec implements NamedEnum {
    H265("H265"),
    H264("H264"),
    ;

    private final String strValue;

    SyeCodec(final String strValue) {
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
    public static SyeCodec forValue(final String strValue) {
        // Null input throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(strValue);
        for (final SyeCodec enumValue : SyeCodec.values()) {
            // Exact match; "h264" or "h265" return null, so callers must handle an absent codec.
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
