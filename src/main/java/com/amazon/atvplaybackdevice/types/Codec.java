package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Content encoder and decoder */
public enum Codec implements NamedEnum {
    /** High Efficiency Video Coding, a next-generation video format that is designed to save bandwidth. */
    H265("H265"),
    /** H264 high profile format. One of the most popular video formats. */
    H264("H264"),
    /** Open video coding format. */
    AV1("AV1");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private Codec(final String strValue) {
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
    public static Codec forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null.
        Preconditions.checkNotNull(value);
        for (Codec rc : values()) {
            // The match is exact and case-sensitive, so "h264" or "H.264" find nothing.
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
