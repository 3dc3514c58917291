/*
 * Names the traceroute protocols and converts each one to and from its upper-case wire string.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Protocols a traceroute may use. The wire strings equal the constant names.
 */
public enum tracerouteProtocols implements NamedEnum {
    UDP("UDP"),
    ICMP("ICMP");

    private final String strValue;

    private tracerouteProtocols(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match on the string value. Unmatched strings return null, and a null
     * argument throws NullPointerException.
     */
    @Nullable
    public static tracerouteProtocols forValue(final String value) {
        Preconditions.checkNotNull(value);

        // Because the strings equal the names, forValue("UDP") returns UDP and "udp" returns null;
        // the result agrees with valueOf, except that a miss gives null where valueOf throws
        // IllegalArgumentException.
        for (final tracerouteProtocols enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
