/*
 * Enum of left and right positions, each tied to its lowercase wire string returned by getValue.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public enum HorizontalPosition implements NamedEnum {
    LEFT("left"),
    RIGHT("right");

    private final String strValue;

    private HorizontalPosition(@Nonnull final String s) {
        this.strValue = s;
    }

    @Override
    @Nonnull
    public String getValue() {
        return this.strValue;
    }

    /**
     * Linear, case-sensitive scan: forValue("left") gives LEFT, but "LEFT" or any unknown string
     * gives null; null input throws NullPointerException.
     */
    public static HorizontalPosition forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (HorizontalPosition instance: HorizontalPosition.values()) {
            if (instance.strValue.equals(value)) {
               return instance;
            }
        }
        return null;
    }
}
