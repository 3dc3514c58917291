/*
 * Maps a fixed set of aspect-ratio constants to and from their string forms.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum AspectRatio implements NamedEnum {
    RATIO_3x4("3x4"),
    RATIO_4x3("4x3"),
    RATIO_2x3("2x3"),
    RATIO_UNKNOWN("Unknown"),
    RATIO_16x9("16x9"),
    RATIO_1x1("1x1");

    private final String strValue;

    private AspectRatio(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    @Nonnull
    @Override
    public String getValue() {
        return strValue;
    }

    @Nullable
    public static AspectRatio forValue(@Nonnull final String strValue) {
        // A null argument throws NullPointerException.
        Preconditions.checkNotNull(strValue);

        // A linear scan with exact, case-sensitive matching: "16x9" gives RATIO_16x9, but "16X9"
        // or any other unmatched string gives null.
        for (final AspectRatio s : AspectRatio.values()) {
            if (s.strValue.equals(strValue)) {
                return s;
            }
        }

        return null;
    }
}
