/*
 * Maps the two X-Ray playback modes to lowercase JSON strings and back; forValue returns null for
 * anything else.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum XRayPlaybackMode implements NamedEnum {
    PLAYBACK("playback"),
    COMPANION("companion");

    private final String strValue;
    private XRayPlaybackMode(String strValue) { this.strValue = strValue; }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /** @return null if unrecognized */
    @Nullable
    public static XRayPlaybackMode forValue(@Nonnull String value) {
        // A null argument throws NullPointerException instead of being reported as unrecognized.
        Preconditions.checkNotNull(value);

        // Exact, case-sensitive match: "companion" gives COMPANION, but "Playback" is not found
        // and yields null.
        for (XRayPlaybackMode enumObj : values()) {
            if (enumObj.strValue.equals(value)) {
                return enumObj;
            }
        }

        return null;
    }
}
