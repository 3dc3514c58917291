package com.amazon.avod.media.playback.util;

import javax.annotation.Nullable;

/**
 * Lookback root defines the point from which lookback is measured.
 */
public enum LiveLookbackRoot {
    PLAYSTART,
    LIVEHEAD;

    /**
     * Parses a {@link LiveLookbackRoot} from a string, ignoring case; null if it matches none.
     */
    @Nullable
    public static LiveLookbackRoot fromLiveLookbackRootString(@Nullable final String liveLookbackRootString) {
        // Names match case-insensitively. A null or unknown string yields null.
        if (PLAYSTART.name().equalsIgnoreCase(liveLookbackRootString)) {
            return PLAYSTART;
        } else if (LIVEHEAD.name().equalsIgnoreCase(liveLookbackRootString)) {
            return LIVEHEAD;
        } else {
            return null;
        }
    }

}
