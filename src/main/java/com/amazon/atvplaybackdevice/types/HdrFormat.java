package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Video HDR (High Dynamic Range) format */
public enum HdrFormat implements NamedEnum {
    /** HDR10. */
    Hdr10("Hdr10"),
    /** Dolby Vision. */
    DolbyVision("DolbyVision"),
    /** Non HDR */
    None("None");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private HdrFormat(final String strValue) {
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
    public static HdrFormat forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null, which is
        // distinct from the None constant.
        Preconditions.checkNotNull(value);
        for (HdrFormat rc : values()) {
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
