package com.amazon.atvplaybackresource.playready;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * The wire strings differ from the constant names, for example "Non-persistent" for
 * NON_PERSISTENT, so matching must use getValue(), not name().
 */
public enum PlayReadyLicensePersistence implements NamedEnum {
    PERSISTENT("Persistent"),
    NON_PERSISTENT("Non-persistent");

    private final String strValue;

    private PlayReadyLicensePersistence(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Converts from string value of enum to PlayReadyLicensePersistence
     * @param value string value of enum
     * @return matching PlayReadyLicensePersistence, or null if none matches
     */
    public static PlayReadyLicensePersistence forValue(final String value) {
        // A null argument throws NullPointerException instead of returning null. The match is
        // exact and case-sensitive.
        Preconditions.checkNotNull(value);

        for (final PlayReadyLicensePersistence candidate : values()) {
            if (candidate.strValue.equals(value)) {
                return candidate;
            }
        }
        return null;
    }
}
