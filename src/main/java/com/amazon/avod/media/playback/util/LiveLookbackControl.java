package com.amazon.avod.media.playback.util;

import javax.annotation.Nullable;

/**
 * Supported live lookback controls: restricted or unrestricted movement along the timeline.
 */
public enum LiveLookbackControl {
    RESTRICTED,
    UNRESTRICTED;

    /**
     * Parses a {@link LiveLookbackControl} from a string, ignoring case; null if it matches none.
     */
    @Nullable
    public static LiveLookbackControl fromLiveLookbackControlString(@Nullable final String liveLookbackControl) {
        // Names match case-insensitively, so "restricted" and "Restricted" both parse. A null
        // argument matches nothing and yields null.
        if (RESTRICTED.name().equalsIgnoreCase(liveLookbackControl)) {
            return RESTRICTED;
        } else if (UNRESTRICTED.name().equalsIgnoreCase(liveLookbackControl)) {
            return UNRESTRICTED;
        } else {
            return null;
        }
    }

}
