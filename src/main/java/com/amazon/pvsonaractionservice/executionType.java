/*
 * Two ways to run a group of actions, each with the string used for it on the wire; getValue and
 * forValue convert between the two.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * How the actions of a group are executed.
 */
public enum executionType implements NamedEnum {
    SEQUENTIAL("sequential"),
    /**
     * The wire string is camel-case "parallelV2", so forValue("PARALLEL_V2") and
     * forValue("parallelv2") both return null.
     */
    PARALLEL_V2("parallelV2");

    private final String strValue;

    private executionType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match on the string value. Unmatched strings return null, and a null
     * argument throws NullPointerException.
     */
    @Nullable
    public static executionType forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (final executionType enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
