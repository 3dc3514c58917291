/*
 * Lists the Widevine key types with their wire strings and resolves a string back to a constant.
 */
package com.amazon.atvplaybackresource.widevine;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Type of a Widevine key: CONTENT, SERVICE_CERTIFICATE or HDCP_TEST.
 */
public enum WidevineKeyType implements NamedEnum {
      CONTENT("CONTENT"),
      SERVICE_CERTIFICATE("SERVICE_CERTIFICATE"),
      HDCP_TEST("HDCP_TEST")
      ;

    private final String strValue;

    private WidevineKeyType(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Scans the three constants for an exact, case-sensitive match on strValue. Null input throws
     * NullPointerException, and an unknown string such as "content" returns null.
     */
    public static WidevineKeyType forValue(String value) {
        Preconditions.checkNotNull(value);
        for (WidevineKeyType enumInstance : WidevineKeyType.values()) {
            if (enumInstance.strValue.equals(value))
                return enumInstance;
        }
        return null;
    }
}
