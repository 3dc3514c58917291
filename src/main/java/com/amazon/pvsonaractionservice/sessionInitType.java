/*
 * Names how a playback session began, each mapped to a camel-case wire string used by getValue and
 * forValue.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * How the playback session was started.
 */
public enum sessionInitType implements NamedEnum {
    INTERACTION_PLAY("interactionPlay"),
    /**
     * AUTOPLAY_ENGAGED and AUTOPLAY have different strings, and matching is whole-string, so
     * forValue("autoplay") returns AUTOPLAY and never AUTOPLAY_ENGAGED.
     */
    AUTOPLAY_ENGAGED("autoplayEngaged"),
    AUTOPLAY("autoplay");

    private final String strValue;

    private sessionInitType(final String strValue) {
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
    public static sessionInitType forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (final sessionInitType enumVal : values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
