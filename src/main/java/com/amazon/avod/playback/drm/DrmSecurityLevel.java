/*
 * Maps DRM security level strings to enum constants. Each constant carries its own report string,
 * which toString returns and fromSecurityLevelString compares against after trimming and ignoring
 * case, so " l1 " yields LEVEL_1. Unlike the scheme parser, this one never returns null: null
 * input and unmatched text both give UNKNOWN.
 */
package com.amazon.avod.playback.drm;

import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * DRM Security level options.
 */
public enum DrmSecurityLevel {
    LEVEL_1("L1"),

    LEVEL_2("L2"),

    LEVEL_3("L3"),

    NOT_PROVISIONED("NOT_PROVISIONED"),

    SL_150("SL_150"),

    SL_2000("SL_2000"),

    SL_3000("SL_3000"),

    UNKNOWN("UNKNOWN");

    /**
     * Short form used for both printing and parsing, e.g. "L1" for LEVEL_1, rather than the
     * constant name.
     */
    private final String mSecurityLevelString;

    private DrmSecurityLevel(@Nonnull final String securityLevelString) {
        mSecurityLevelString = securityLevelString;
    }

    @Nonnull
    public static DrmSecurityLevel fromSecurityLevelString(@Nullable final String securityLevelString) {
        // Null goes straight to UNKNOWN without a warning; only unmatched non-null text is logged
        // below.
        if (securityLevelString == null) {
            return UNKNOWN;
        }
        if (securityLevelString.trim().equalsIgnoreCase(LEVEL_1.toString())) {
            return LEVEL_1;
        }
        if (securityLevelString.trim().equalsIgnoreCase(LEVEL_2.toString())) {
            return LEVEL_2;
        }
        if (securityLevelString.trim().equalsIgnoreCase(LEVEL_3.toString())) {
            return LEVEL_3;
        }
        if (securityLevelString.trim().equalsIgnoreCase(NOT_PROVISIONED.toString())) {
            return NOT_PROVISIONED;
        }
        if (securityLevelString.trim().equalsIgnoreCase(SL_150.toString())) {
            return SL_150;
        }
        if (securityLevelString.trim().equalsIgnoreCase(SL_2000.toString())) {
            return SL_2000;
        }
        if (securityLevelString.trim().equalsIgnoreCase(SL_3000.toString())) {
            return SL_3000;
        }
        PlayerDLog.warnf("No matching Drm security level found for: %s", securityLevelString);
        return UNKNOWN;
    }

    @Nonnull
    @Override
    public String toString() {
        return mSecurityLevelString;
    }
}
