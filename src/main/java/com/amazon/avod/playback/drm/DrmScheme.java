/*
 * Parses a DRM scheme name into one of three constants, trimming whitespace and ignoring case.
 * Each constant prints as its exact enum name, so toString output parses back to the same
 * constant.
 */
package com.amazon.avod.playback.drm;

import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum DrmScheme {

    PLAYREADY,

    WIDEVINE,

    NONE;

    @Nullable
    public static DrmScheme fromSchemeString(@Nullable final String schemeString) {
        // Null input logs a warning and yields null rather than NONE, so callers must tell a
        // missing scheme apart from an explicit NONE.
        if (schemeString == null) {
            PlayerDLog.warnf("Input scheme string was null, returning null!");
            return null;
        }

        if (schemeString.trim().equalsIgnoreCase(PLAYREADY.toString())) {
            return PLAYREADY;
        }
        if (schemeString.trim().equalsIgnoreCase(WIDEVINE.toString())) {
            return WIDEVINE;
        }
        if (schemeString.trim().equalsIgnoreCase(NONE.toString())) {
            return NONE;
        }

        PlayerDLog.warnf("No matching Drm scheme found for: %s", schemeString);
        return null;
    }

    @Nonnull
    @Override
    public String toString() {
        return this.name();
    }
}
