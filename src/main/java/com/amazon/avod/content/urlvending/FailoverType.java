package com.amazon.avod.content.urlvending;

import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A list of pre-defined failover types which are used to provide alternate failover endpoints if a single
 * endpoint is failing.
 */
public enum FailoverType {
    // Each type maps to its String value, so Jackson will interpret them properly.
    CDN("cdn"),
    MANIFEST_SERVICE("manifestService"),
    ORIGIN("origin"),
    CLOSE_PLAYER("closePlayer"),
    NO_ACTION("noAction"),
    DEFAULT("default");

    private final String mFailover;

    /**
     * This string is what toString returns and what forValue compares against.
     */
    private FailoverType(@Nonnull final String failover) {
        mFailover = Preconditions.checkNotNull(failover, "failover");
    }

    /**
     * Jackson calls this to deserialize. It never returns null: null and unknown strings both map
     * to DEFAULT, and unknown ones also log a warning. Input is trimmed and compared
     * case-insensitively, so " CDN " gives CDN.
     */
    @JsonCreator
    @Nonnull
    public static FailoverType forValue(@Nullable final String failover) {
        if (failover == null) {
            return DEFAULT;
        }

        final String failoverString = failover.trim();
        if (failoverString.equalsIgnoreCase(CDN.toString())) {
            return CDN;
        }
        if (failoverString.equalsIgnoreCase(MANIFEST_SERVICE.toString())) {
            return MANIFEST_SERVICE;
        }
        if (failoverString.equalsIgnoreCase(ORIGIN.toString())) {
            return ORIGIN;
        }
        if (failoverString.equalsIgnoreCase(NO_ACTION.toString())) {
            return NO_ACTION;
        }
        if (failoverString.equalsIgnoreCase(CLOSE_PLAYER.toString())) {
            return CLOSE_PLAYER;
        }
        if (failoverString.equalsIgnoreCase(DEFAULT.toString())) {
            return DEFAULT;
        }

        // Doubtful we got in here, point out otherwise
        PlayerDLog.warnf("No matching failover type found for: %s, returning default!", failover);
        return DEFAULT;
    }

    @Nonnull
    @Override
    public String toString() {
        return mFailover; // cannot use name() here as it will return public enum strings
    }
}
