package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum LiveManifestType implements NamedEnum {
    Accumulating("Accumulating"),
    Live("Live"),
    PatternTemplate("PatternTemplate"),
    ;

    private final String strValue;

    LiveManifestType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Finds the enum corresponding to the given string value.
     *
     * @param strValue  A non-null string value enumerated above
     * @return The enum corresponding to the given string value, or null if none could be found
     */
    public static LiveManifestType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        // values() returns a new array copy on every call; the scan is linear in the constant
        // count, three here.
        for (final LiveManifestType enumValue : LiveManifestType.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        // Unknown or differently cased names such as "live" return null.
        return null;
    }
}
