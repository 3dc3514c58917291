/*
 * Three video quality levels, each stored with a wire string equal to its name, so getValue and
 * forValue convert between constant and JSON text.
 */
package com.amazon.atvplaybackresource.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import lombok.AllArgsConstructor;

/**
 * Enum representing different video qualities.
 */
@AllArgsConstructor
public enum SupportedVideoQuality implements NamedEnum {
    UHD("UHD"), SD("SD"), HD("HD");

    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * Declaration order UHD, SD, HD is the scan order; forValue("HD") returns HD after two misses.
     * Unknown strings give null, and null input throws.
     */
    public static SupportedVideoQuality forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final SupportedVideoQuality enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
