/*
 * Lists the segment kinds, each with its wire string, and maps a wire string back to its constant.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum SegmentType implements NamedEnum {
    OTHER("OTHER"),
    VIOLENCE("VIOLENCE"),
    NUDITY("NUDITY"),
    SIMULATED_SEX("SIMULATED_SEX"),
    SPOILER("SPOILER"),
    STUDIO_ASK("STUDIO_ASK"),
    BLOCKED("BLOCKED"),
    ADULT("ADULT"),
    EXPLICIT("EXPLICIT");

    private final String strValue;

    private SegmentType(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    @Nullable
    public static SegmentType forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (final SegmentType enumValue : SegmentType.values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }
}
