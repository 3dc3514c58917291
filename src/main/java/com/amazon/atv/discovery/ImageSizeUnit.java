/*
 * Maps the two image size unit strings to enum constants, using getValue to go from a constant to
 * its string and forValue to go back.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the supported image size units.
 */
public enum ImageSizeUnit implements NamedEnum {
    /**
     * These strings are the wire values, matched exactly and case-sensitively by forValue.
     */
    PX("px"), 
    RATIO("ratio");

    private final String strValue;

    private ImageSizeUnit(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /**
     * Returns null for any unmatched string, such as "PX" or "percent".
     */
    @Nullable
    public static ImageSizeUnit forValue(@Nonnull final String strValue) {
        // A null argument fails Guava's check with a NullPointerException rather than returning
        // null.
        Preconditions.checkNotNull(strValue);
        // A linear scan over the constants, in declaration order.
        for (final ImageSizeUnit value : values()) {
            if (value.strValue.equals(strValue))
            {
                return value;
            }
        }
        return null;
    }
}
