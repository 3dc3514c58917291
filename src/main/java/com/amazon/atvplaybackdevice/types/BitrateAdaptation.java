package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Technique to allocate bits and maintain the desired compression quality */
public enum BitrateAdaptation implements NamedEnum {
    /** Constant Bit Rate */
    CBR("CBR"),
    /** Constant Variable Bit Rate */
    CVBR("CVBR");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private BitrateAdaptation(final String strValue) {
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
    public static BitrateAdaptation forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null.
        Preconditions.checkNotNull(value);
        for (BitrateAdaptation rc : values()) {
            // The match is exact and case-sensitive, so "cbr" finds nothing.
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
