package com.amazon.avod.core.subtitle;

import javax.annotation.Nullable;

/**
 * Additional style properties for the value of writingMode. This defines the direction of text flow on the region to be rendered.
 */
public enum SubtitleRegionWritingMode {
    /**
     * Text at left top corner and flows horizontally from left to right.  Horizontal growth is downwards.
     */
    LRTB("lrtb"),
    /**
     * Text at right top corner and flows horizontally from right to left.  Horizontal growth is downwards.
     */
    RLTB("rltb"),
    /**
     * Text at top-right corner and flows vertically from top to bottom.  Vertical growth is towards left.
     */
    TBRL("tbrl"),
    /**
     * Text at top-left corner and flows vertically from top to bottom.  Vertical growth is towards right.
     */
    TBLR("tblr"),
    /**
     * Text at left top corner and flows horizontally from left to right.  Horizontal growth is downwards.
     * Note: This is equivalent to LRTB.
     */
    LR("lr"),
    /**
     * Text at right top corner and flows horizontally from right to left.  Horizontal growth is downwards.
     * Note: This is equivalent to RLTB.
     */
    RL("rl"),
    /**
     * Text at top-left corner and flows vertically from top to bottom.  Vertical growth is towards right.
     * Note: This is equivalent to TBLR.
     */
    TB("tb"),
    /**
     * The lone semicolon ends the constant list, so new constants go above it.
     */
    ;

    private final String mAttribute;

    SubtitleRegionWritingMode(@Nullable final String attribute) {
        mAttribute = attribute;
    }

    /**
     * Finds first matching enum for provided writingMode attribute name. Returns {@link #LRTB} if
     * no match can be found.
     */
    public static SubtitleRegionWritingMode findMatch(final String attribute) {
        // Null and unknown values both give LRTB, so the result is never null.
        if (attribute == null) {
            return LRTB;
        }

        // LR, RL and TB come back as their own constants, not as LRTB, RLTB or TBLR. Code that
        // switches on the mode must handle both spellings.
        for (SubtitleRegionWritingMode regionWritingMode : values()) {
            if (attribute.equalsIgnoreCase(regionWritingMode.mAttribute)) {
                return regionWritingMode;
            }
        }
        return LRTB; //Defaulting to LRTB
    }
}
