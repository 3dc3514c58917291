/*
 * Defines the three video quality values, each paired with its exact wire string, and maps a wire
 * string back to its constant through a linear search.
 */
package com.amazon.atv.title.v1;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Enumerates the possible video qualities.
 */
public enum VideoQuality implements NamedEnum {

    UHD("UHD"),
    SD("SD"),
    HD("HD")
    ;

    private final String strValue;

    private VideoQuality(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Matching is exact and case-sensitive, so "hd" matches nothing. A null argument throws
     * NullPointerException.
     */
    public static VideoQuality forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (VideoQuality value : VideoQuality.values()) {
            if (value.strValue.equals(strValue)) {
                return value;
            }
        }

        // An unrecognised string returns null instead of throwing, so callers must check the
        // result.
        return null;
    }
}
