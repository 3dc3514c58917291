package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum VideoQuality implements NamedEnum {
    /**
     * The wire strings happen to equal the constant names, but forValue compares against these
     * strings, not name().
     */
    UHD("UHD"),
    SD("SD"),
    HD("HD");

    private final String strValue;

    VideoQuality(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Get the {@link VideoQuality} matching the given string value, if it exists; otherwise return null.
     *
     * @param strValue The string value we want to parse.
     * @return The enum corresponding to the provided value; null if such value doesn't exist.
     * @throws NullPointerException If the value is null.
     */
    public static VideoQuality forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);

        // The match is exact and case-sensitive. For example, "HD" returns HD, while "hd" or "4K"
        // returns null.
        for (final VideoQuality videoQuality : VideoQuality.values()) {
            if (videoQuality.strValue.equals(strValue)) {
                return videoQuality;
            }
        }

        return null;
    }
}
