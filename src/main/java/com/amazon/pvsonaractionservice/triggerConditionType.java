/*
 * Names the conditions that can start a diagnostic test, each tied to a camel-case wire string;
 * getValue gives the string, and forValue maps a string back to its constant or to null.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Kinds of trigger condition that start a diagnostic test.
 */
public enum triggerConditionType implements NamedEnum {
    UNEXPECTED_BUFFER_EXHAUSTION("unexpectedBufferExhaustion"),
    PLAYBACK_RESTART("playbackRestart"),
    NETWORK_OUTAGE("networkOutage"),
    SYE_FALLBACK_MID_STREAM("syeFallbackMidStream"),
    /**
     * PROACTIVE_REPORT and PROACTIVE_NETWORK_DEGRADATION share a prefix but not a string, and
     * whole-string matching keeps "proactiveReport" from matching the other constant.
     */
    PROACTIVE_REPORT("proactiveReport"),
    PROACTIVE_NETWORK_DEGRADATION("proactiveNetworkDegradation"),
    LOW_QUALITY_PLAYBACK("lowQualityPlayback"),
    BITRATE_FLUCTUATION("bitrateFluctuation");

    private final String strValue;

    private triggerConditionType(final String strValue) {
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
    public static triggerConditionType forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (final triggerConditionType enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
