package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Represents how the download was initiated */
public enum DownloadInitiation implements NamedEnum {
    /** Download was initiated by the user */
    USER_INITIATED("USER_INITIATED"),
    /** Download was initiated by autodownloads */
    AUTODOWNLOAD("AUTODOWNLOAD");

    private final String strValue;
    /**
     * Enum constructors are always private, even without the modifier.
     */
    DownloadInitiation(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * @return the String value of the enum
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * @param value A String representation of the enum
     * @return the corresponding DownloadInitiation or null if there is no match
     */
    public static DownloadInitiation forValue(final String value) {
        // A null argument throws NullPointerException; an unknown string returns null.
        Preconditions.checkNotNull(value);
        for (final DownloadInitiation enumValue : DownloadInitiation.values()) {
            // Exact, case-sensitive match, so "autodownload" returns null.
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
