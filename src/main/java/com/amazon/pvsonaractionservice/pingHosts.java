/*
 * Names the hosts a ping action may target, each mapped to the camel-case string that getValue
 * returns and forValue matches.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Hosts that a ping action may target.
 */
public enum pingHosts implements NamedEnum {
    GATEWAY("gateway"),
    /**
     * Wire strings are camel-case, so forValue("targetEndpoint") returns TARGET_ENDPOINT while
     * "target_endpoint" and "TARGET_ENDPOINT" return null.
     */
    TARGET_ENDPOINT("targetEndpoint"),
    PLAYBACK_ENDPOINT("playbackEndpoint"),
    SONAR_ENDPOINT("sonarEndpoint");

    private final String strValue;

    private pingHosts(final String strValue) {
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
    public static pingHosts forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (final pingHosts enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
