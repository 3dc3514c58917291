/*
 * Maps the device class string used in X-Ray requests to an enum constant and back through
 * getValue and forValue.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The class of device X-Ray metadata is requested for. Wire values are lowercase and matched exactly.
 */
public enum XRayDeviceClass implements NamedEnum {
    NORMAL("normal");

    private final String strValue;
    /**
     * The constructor keeps the wire string, which getValue returns unchanged.
     */
    private XRayDeviceClass(String strValue) { this.strValue = strValue; }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /** @return null if unrecognized */
    @Nullable
    public static XRayDeviceClass forValue(@Nonnull String value) {
        // Null input throws NullPointerException, so a null result only ever means an unknown
        // value.
        Preconditions.checkNotNull(value);

        // Exact, case-sensitive matching, so "Normal" returns null while "normal" returns NORMAL.
        for (XRayDeviceClass enumObj : values()) {
            if (enumObj.strValue.equals(value)) {
                return enumObj;
            }
        }

        return null;
    }
}
