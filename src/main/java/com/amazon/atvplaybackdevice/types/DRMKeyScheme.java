package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Represents DRM Key Scheme */
public enum DRMKeyScheme implements NamedEnum {
    /** Single key exchange between client and content server that maps to one encoding key member */
    SINGLE_KEY("SINGLE_KEY"),
    /** Dual key exchange between client and content server that maps to two encoding keys members */
    DUAL_KEY("DUAL_KEY");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private DRMKeyScheme(final String strValue) {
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
    public static DRMKeyScheme forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null.
        Preconditions.checkNotNull(value);
        for (DRMKeyScheme rc : values()) {
            // The match is exact and case-sensitive, so "SINGLE-KEY" or "single_key" find nothing.
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
