package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ProtocolType implements NamedEnum {
    HTTPS("HTTPS"),
    HTTP("HTTP"),
    ;

    private final String strValue;

    ProtocolType(final String strValue) {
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
    public static ProtocolType forValue(final String strValue) {
        // Matching is case-sensitive, so lowercase schemes such as "https" return null; only
        // "HTTPS" and "HTTP" resolve.
        Preconditions.checkNotNull(strValue);
        for (final ProtocolType enumValue : ProtocolType.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        // A null result means the protocol is unrecognized, not HTTP by default.
        return null;
    }
}
