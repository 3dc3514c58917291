/*
 * Maps each mode constant to its string form and back.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enum for mode
 */
public enum Mode implements NamedEnum {
    GLOBAL_TRAINING("GlobalTraining"),
    CUSTOMIZED_USER("CustomizedUser"),
    LIVE("Live")
    ;

    private final String strValue;


    private Mode(final String strValue) {
        this.strValue = strValue;
    }

    @Nonnull
    @Override
    public String getValue() {
        return strValue;
    }
	
    /**
     * Linear, case-sensitive scan: "Live" gives LIVE, while "live" or any unknown string gives
     * null; a null argument throws NullPointerException.
     */
    @Nullable
    public static Mode forValue(@Nonnull final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (Mode type : values()) {
            if (type.strValue.equals(strValue)) {
                return type;
            }
        }
        // Unknown values map to null
        return null;
    }

}
