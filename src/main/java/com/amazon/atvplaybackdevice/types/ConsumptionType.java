package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Whether content is streamed or downloaded, carried as its exact string value.
 */
public enum ConsumptionType implements NamedEnum {
    /** Content is consumed via streaming. */
    Streaming("Streaming"),
    /** Content that is or will be download to your local device. */
    Download("Download");

    /**
     * The wire string that forValue matches and getValue returns. Renaming the constant leaves it
     * unchanged.
     */
    private final String strValue;

    private ConsumptionType(final String strValue) {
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
    public static ConsumptionType forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null.
        Preconditions.checkNotNull(value);
        for (ConsumptionType rc : values()) {
            // The match is exact and case-sensitive.
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
