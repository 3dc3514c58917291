/*
 * Turns the failover mode string of a playback resources response into one of three constants.
 * When no constant matches, it logs a warning and falls back to SEAMLESS.
 */
package com.amazon.avod.content.urlvending;

import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * How playback moves to a failover url set: seamlessly by switching the url of the next downloads, or
 * discontinuously (also for a manifest failover) by restarting on the new url set.
 */
public enum FailoverMode {
    SEAMLESS,
    DISCONTINUOUS,
    MANIFEST;

    /**
     * Maps the mode string of a playback resources response. Input is trimmed and compared case-insensitively;
     * null and unknown strings map to {@link #SEAMLESS}.
     */
    @Nonnull
    public static FailoverMode fromModeString(@Nullable final String mode) {
        if (mode != null) {
            final String modeString = mode.trim();
            for (final FailoverMode failoverMode : values()) {
                // Example: " Discontinuous " trims to "Discontinuous" and matches DISCONTINUOUS,
                // while an empty or all-space string matches no name and falls through to the
                // warning.
                if (failoverMode.name().equalsIgnoreCase(modeString)) {
                    return failoverMode;
                }
            }
        }
        PlayerDLog.warnf("No matching failover mode found for: %s, returning SEAMLESS", mode);
        return SEAMLESS;
    }
}
