package com.amazon.avod.core.subtitle;

import javax.annotation.Nullable;

/**
 * Additional style properties for the value of "fontStyle". This defines the font style to be rendered.
 */
public enum SubtitleFontStyleType {
    /**
     * Non-emphasized text.
     */
    NORMAL("normal"),
    /**
     * Italic text.
     */
    ITALIC("italic"),
    /**
     * Oblique text.
     */
    OBLIQUE("oblique");

    private final String mAttribute;

    SubtitleFontStyleType(@Nullable final String attribute) {
        mAttribute = attribute;
    }

    /**
     * Finds first matching enum for provided fontStyle attribute name. Returns {@link #NORMAL} if
     * no match can be found.
     */
    public static SubtitleFontStyleType findMatch(final String attribute) {
        // Null and unknown values both give NORMAL. The result is never null, and callers cannot
        // tell a missing attribute from an unknown one.
        if (attribute == null) {
            return NORMAL;
        }

        for (SubtitleFontStyleType fontStyle : values()) {
            if (attribute.equalsIgnoreCase(fontStyle.mAttribute)) {
                return fontStyle;
            }
        }
        return NORMAL; //Defaulting to Normal
    }
}
