/*
 * Enum of animated and static icon types whose wire strings equal the upper-case constant names.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public enum IconType implements NamedEnum {
    ANIMATED("ANIMATED"),
    STATIC("STATIC");

    private final String strValue;

    private IconType(@Nonnull final String s) {
        this.strValue = s;
    }

    @Override
    @Nonnull
    public String getValue() {
        return this.strValue;
    }

    /**
     * Case-sensitive lookup: "STATIC" gives STATIC, while "static" gives null; null input throws
     * NullPointerException.
     */
    public static IconType forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (IconType instance: IconType.values()) {
            if (instance.strValue.equals(value)) {
               return instance;
            }
        }
        return null;
    }
}
