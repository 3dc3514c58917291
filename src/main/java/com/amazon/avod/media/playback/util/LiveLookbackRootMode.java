package com.amazon.avod.media.playback.util;

import javax.annotation.Nullable;

/**
 * Lookback mode to control the lookback behaviour.
 */
public enum LiveLookbackRootMode {
    /**
     * Fixed lookback root.
     */
    FIXED,

    /**
     * Rolling lookback root.
     */
    ROLLING;

    /**
     * Parses a {@link LiveLookbackRootMode} from a string, ignoring case; null if it matches none.
     */
    @Nullable
    public static LiveLookbackRootMode fromLiveLookbackRootModeString(@Nullable final String liveLookbackControl) {
        // Names match case-insensitively, so "fixed" and "FIXED" both parse. A null or unknown
        // string yields null.
        if (FIXED.name().equalsIgnoreCase(liveLookbackControl)) {
            return FIXED;
        } else if (ROLLING.name().equalsIgnoreCase(liveLookbackControl)) {
            return ROLLING;
        } else {
            return null;
        }
    }

}
