package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The state of the DRM Content Title.
 */
public enum TitleState implements NamedEnum {
    /**
     * Title is disabled.
     */
    DISABLED("DISABLED"),
    /**
     * Title has been played since last refresh.
     */
    PLAYED_SINCE_LAST_REFRESH("PLAYED_SINCE_LAST_REFRESH"),
    /**
     * The Title has no valid license.
     */
    NO_LICENSE("NO_LICENSE"),
    /**
     * The Title has a license that is invalid.
     */
    INVALID_LICENSE("INVALID_LICENSE"),
    /**
     * Title is ready to be played.
     */
    READY_TO_PLAY("READY_TO_PLAY"),
    /**
     * The semicolon ends the constant list. Each constant's wire string equals its own name.
     */
    ;

    private final String strValue;

    private TitleState(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    /**
     * @return the string value that represents the enum.
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * @param value The string value that represents the enum.
     * @return the enum associated with the string, or null if none matches.
     */
    @Nullable
    public static TitleState forValue(@Nonnull final String value) {
        // A null value throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(value);
        for (final TitleState val : TitleState.values()) {
            if (val.strValue.equals(value)) {
                return val;
            }
        }
        // Any unmatched string gives null, including a different letter case such as "disabled".
        // Callers must handle null.
        return null;
    }
}
