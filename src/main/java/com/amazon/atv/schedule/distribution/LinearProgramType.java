/*
 * Maps seven program-type constants to their string forms, which getValue returns and forValue
 * looks up.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Logical enumeration for program types in a broadcast TV setting.
 */
public enum LinearProgramType implements NamedEnum {
    OTHER("Other"), SPORTS("Sports"), SERIES("Series"), MOVIES("Movies"), EPISODE("Episode"), SHOW("Show"), SEASON("Season");

    private LinearProgramType(final @Nonnull String value) {
        this.strValue = value;
    }

    @Override
    public @Nonnull String getValue() {
        return this.strValue;
    }

    /**
     * Matches each constant's string exactly and case-sensitively, so "sports" yields null rather
     * than SPORTS. A null argument makes checkNotNull throw NullPointerException before the scan.
     */
    public static @Nullable LinearProgramType forValue(final @Nonnull String value) {
        Preconditions.checkNotNull(value);
        for (final LinearProgramType constant : LinearProgramType.values()) {
            if (constant.strValue.equals(value)) {
                return constant;
            }
        }
        return null;
    }

    private final String strValue;
}
