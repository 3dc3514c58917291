package com.amazon.avod.core.subtitle;

import javax.annotation.Nullable;

public enum SubtitleDisplayAlignment {
    /**
     * Start placing text at the first line from before.
     */
    BEFORE("before"),
    /**
     * Start placing text at the last line from after.
     */
    AFTER("after"),
    /**
     * Center text vertically within the region.
     */
    CENTER("center"),
    /**
     * Try to adjust lines before and after between "after" and "before" making sure they are all inside the region area.
     */
    JUSTIFY("justify"),

    /**
     * Its null attribute never equals any input, so findMatch returns this constant only as a
     * fallback, never as a match.
     */
    UNRECOGNIZED(null);

    private final String mAttribute;

    SubtitleDisplayAlignment(@Nullable final String attribute) {
        mAttribute = attribute;
    }

    /**
     * Finds first matching enum for provided alignment attribute name. Returns {@link #UNRECOGNIZED} if
     * no match can be found.
     */
    public static SubtitleDisplayAlignment findMatch(final String attribute) {
        if (attribute == null) {
            return UNRECOGNIZED;
        }

        for (SubtitleDisplayAlignment alignment : values()) {
            // The comparison ignores case, so "Center" and "CENTER" both give CENTER. The first
            // match in declaration order wins.
            if (attribute.equalsIgnoreCase(alignment.mAttribute)) {
                return alignment;
            }
        }
        return UNRECOGNIZED;
    }
}
