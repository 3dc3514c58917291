/*
 * Lists seven border-radius constants, each with a wire string equal to its name. forValue
 * resolves a string to its constant by exact, case-sensitive match.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ImageBorderRadius implements NamedEnum
{
    ROUNDED_LARGE("ROUNDED_LARGE"),
    ROUND_EDGES("ROUND_EDGES"),
    ROUNDED_SMALL("ROUNDED_SMALL"),
    ROUNDED_EXTRA_LARGE("ROUNDED_EXTRA_LARGE"),
    ROUNDED_EXTRA_SMALL("ROUNDED_EXTRA_SMALL"),
    ROUNDED_MEDIUM("ROUNDED_MEDIUM"),
    CIRCLE("CIRCLE");

    private final String strValue;

    ImageBorderRadius(final String stringValue) {
        this.strValue = stringValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Checks values() in declared order and returns the first match. Null input throws
     * NullPointerException, and anything unlisted, including a lowercase "circle", returns null.
     */
    public static ImageBorderRadius forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (ImageBorderRadius e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
