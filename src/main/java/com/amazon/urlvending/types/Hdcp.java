package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Constants are not declared in version order, so ordinal() and compareTo() cannot be used to
 * compare HDCP versions.
 */
public enum Hdcp implements NamedEnum {
    HDCP_V1_4("HDCP_V1_4"),
    HDCP_V2_3("HDCP_V2_3"),
    HDCP_V1_2("HDCP_V1_2"),
    HDCP_V2_1("HDCP_V2_1"),
    HDCP_V1_3("HDCP_V1_3"),
    HDCP_V2_2("HDCP_V2_2"),
    NO_PORTS("NO_PORTS"),
    HDCP_V1_1("HDCP_V1_1"),
    HDCP_V2_0("HDCP_V2_0"),
    HDCP_NONE("HDCP_NONE"),
    ;

    private final String strValue;

    Hdcp(final String strValue) {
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
    public static Hdcp forValue(final String strValue) {
        // Null input throws, and an unknown string such as "HDCP_V3_0" returns null.
        Preconditions.checkNotNull(strValue);
        for (final Hdcp enumValue : Hdcp.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        return null;
    }
}
