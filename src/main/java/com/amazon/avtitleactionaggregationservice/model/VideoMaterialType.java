package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum VideoMaterialType implements NamedEnum {
    /**
     * Matching uses the quoted wire strings, not the constant names. For example, LIVE is sent as
     * "LiveStreaming", not "LIVE".
     */
    FEATURE("Feature"),
    LIVE("LiveStreaming");

    private final String strValue;

    VideoMaterialType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Get the {@link VideoMaterialType} matching the given string value if such exists; otherwise, return null.
     *
     * @param strValue The string value we want to parse.
     * @return The enum corresponding to the value provided; null if no such value exists.
     * @throws NullPointerException If the value is null.
     */
    public static VideoMaterialType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);

        // The match is exact and case-sensitive. For example, "LiveStreaming" returns LIVE, while
        // "Live" or "feature" returns null.
        for (final VideoMaterialType type : VideoMaterialType.values()) {
            if (type.strValue.equals(strValue)) {
                return type;
            }
        }

        return null;
    }
}
