package com.amazon.avod.core.subtitle;

import javax.annotation.Nullable;

/**
 * Additional style properties for the value of textCombine. This defines the text combine type to be rendered.
 */
public enum SubtitleTextCombineType {
    /**
     * The element's content is displayed normally.
     */
    NONE("none"),
    /**
     * Display all contiguous characters of the contents in horizontal writing mode and within the em-square of the current writing direction and font size. If not possible, the tts:textCombine property is ignored.
     */
    ALL("all"),

    /**
     * Returned for null or unknown input, so a missing attribute is not read as NONE.
     */
    UNRECOGNIZED(null);

    private final String mAttribute;

    SubtitleTextCombineType(@Nullable final String attribute) {
        mAttribute = attribute;
    }

    /**
     * Finds first matching enum for provided textCombine attribute name. Returns {@link #UNRECOGNIZED} if
     * no match can be found.
     */
    public static SubtitleTextCombineType findMatch(final String attribute) {
        if (attribute == null) {
            return UNRECOGNIZED;
        }

        // The comparison ignores case, so "All" and "ALL" both give ALL.
        for (SubtitleTextCombineType combineType : values()) {
            if (attribute.equalsIgnoreCase(combineType.mAttribute)) {
                return combineType;
            }
        }
        return UNRECOGNIZED;
    }
}
