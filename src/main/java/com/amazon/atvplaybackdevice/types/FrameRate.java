package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Video frame rate */
public enum FrameRate implements NamedEnum {
    /** High level of frames per second */
    High("High"),
    /** Low level of frames per second */
    Low("Low"),
    /** Standard level of frames per second */
    Standard("Standard");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private FrameRate(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * Return a String that represents the name of this NamedEnum.
     *
     * @return a String that represents the name of this NamedEnum.
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Return the enum value specified by the given name.
     *
     * @param value to retrieve. Cannot be
     *     null.
     * @return null if not found.
     */
    public static FrameRate forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null.
        Preconditions.checkNotNull(value);
        for (FrameRate rc : values()) {
            // The match is exact and case-sensitive, so "high" finds nothing.
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
