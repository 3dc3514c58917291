/*
 * Lists five aspect-ratio constants, each with a wire string equal to its name. forValue maps a
 * string back to its constant by exact match.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ImageAspectRatio implements NamedEnum
{
    RATIO_16_9("RATIO_16_9"),
    RATIO_1_1("RATIO_1_1"),
    RATIO_2_3("RATIO_2_3"),
    RATIO_3_4("RATIO_3_4"),
    RATIO_4_3("RATIO_4_3");

    private final String strValue;

    ImageAspectRatio(final String stringValue) {
        this.strValue = stringValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * A linear scan over values(). Null throws NullPointerException, and an unknown string such as
     * "RATIO_21_9" returns null.
     */
    public static ImageAspectRatio forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (ImageAspectRatio e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
