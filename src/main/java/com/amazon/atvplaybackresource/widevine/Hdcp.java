/*
 * Enumerates HDCP levels, each carrying its exact wire string, and maps a string back to its
 * constant by scanning all the constants.
 */
package com.amazon.atvplaybackresource.widevine;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum Hdcp implements NamedEnum {
    HDCP_V1("HDCP_V1"),
    HDCP_V2("HDCP_V2"),
    HDCP_V2_1("HDCP_V2_1"),
    HDCP_V2_2("HDCP_V2_2"),
    HDCP_NONE("HDCP_NONE");

    private final String strValue;

    private Hdcp(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * The match is exact and case-sensitive. A null argument throws NullPointerException, and an
     * unmatched string such as "hdcp_v1" returns null rather than throwing.
     */
    public static Hdcp forValue(String value) {
        Preconditions.checkNotNull(value);
        for (Hdcp enumInstance : Hdcp.values()) {
            if (enumInstance.strValue.equals(value))
                return enumInstance;
        }
        return null;
    }
}
