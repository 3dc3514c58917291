/*
 * Names the IP version choices of a traceroute and converts each one to and from its wire string
 * through getValue and forValue.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * IP version preference of a traceroute. The wire strings equal the constant names.
 */
public enum tracerouteIpVersions implements NamedEnum {
    IPV4("IPV4"),
    IPV6("IPV6"),
    /**
     * UNSPEC is a real constant with its own string; an unknown string such as "IPV5" makes
     * forValue return null, not UNSPEC.
     */
    UNSPEC("UNSPEC");

    private final String strValue;

    private tracerouteIpVersions(final String strValue) {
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
    public static tracerouteIpVersions forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (final tracerouteIpVersions enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
