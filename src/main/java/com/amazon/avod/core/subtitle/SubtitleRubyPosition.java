package com.amazon.avod.core.subtitle;

import javax.annotation.Nullable;

public enum SubtitleRubyPosition {
    /**
     * The ruby text will be placed after the base.
     */
    AFTER("after"),
    /**
     * The ruby text will be placed before the base.
     */
    BEFORE("before"),
    /**
     * Horizontal text: The ruby text will be placed after the base.
     * Vertical text: The ruby text will be placed to the right of the base.
     */
    OUTSIDE("outside"),

    /**
     * Returned for null or unknown input. Its null attribute never matches.
     */
    UNRECOGNIZED(null);

    private final String mAttribute;

    SubtitleRubyPosition(@Nullable final String attribute) {
        mAttribute = attribute;
    }

    /**
     * Finds first matching enum for provided ruby position attribute name. Returns {@link #UNRECOGNIZED} if
     * no match can be found.
     */
    public static SubtitleRubyPosition findMatch(final String attribute) {
        if (attribute == null) {
            return UNRECOGNIZED;
        }

        // The comparison ignores case, so "Outside" gives OUTSIDE.
        for (SubtitleRubyPosition rubyPosition : values()) {
            if (attribute.equalsIgnoreCase(rubyPosition.mAttribute)) {
                return rubyPosition;
            }
        }
        return UNRECOGNIZED;
    }
}
