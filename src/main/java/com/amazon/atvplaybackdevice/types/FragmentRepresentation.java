package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Fragment representation determines how to access fragments. */
public enum FragmentRepresentation implements NamedEnum {
    /**
     * Fragments are accessed as byte ranges within a unified container. e.g. Stream fragments are accessed as byte
     * ranges within a larger data object.
     */
    ByteOffsetRange("ByteOffsetRange"),
    /** Fragments are accessed as Separately addressable files. e.g. Stream fragments are separate urls on the internet. */
    SeparateFile("SeparateFile");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private FragmentRepresentation(final String strValue) {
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
    public static FragmentRepresentation forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null rather than
        // falling back to either representation.
        Preconditions.checkNotNull(value);
        for (FragmentRepresentation rc : values()) {
            // The match is exact and case-sensitive, so "separateFile" finds nothing.
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
