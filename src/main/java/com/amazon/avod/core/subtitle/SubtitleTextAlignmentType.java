package com.amazon.avod.core.subtitle;

import javax.annotation.Nullable;

/**
 * Additional style properties for the value of textAlign. This defines text alignment to be rendered.
 */
public enum SubtitleTextAlignmentType {
    /**
     * Align text towards left alignment on rendering device.
     */
    LEFT("left"),
    /**
     * Align text towards right alignment on rendering device.
     */
    RIGHT("right"),
    /**
     * Align text towards center alignment on rendering device.
     */
    CENTER("center"),
    /**
     * Default alignment direction based on writingMode attribute of region.
     * Rendered as "Left alignment" when {@link SubtitleRegionWritingMode} is {@link SubtitleRegionWritingMode#LRTB} or {@link SubtitleRegionWritingMode#LR}.
     * Rendered as "Right alignment" when {@link SubtitleRegionWritingMode} is {@link SubtitleRegionWritingMode#RLTB} or {@link SubtitleRegionWritingMode#RL}.
     * For other author-specified fontStyle, this is defaulting to "Left alignment".
     */
    START("start"),
    /**
     * Opposite of start and defaults to "Right alignment" when {@link SubtitleRegionWritingMode} is {@link SubtitleRegionWritingMode#LRTB} or {@link SubtitleRegionWritingMode#LR}.
     * Rendered as "Left alignment" when {@link SubtitleRegionWritingMode} is {@link SubtitleRegionWritingMode#RLTB} or {@link SubtitleRegionWritingMode#RL}.
     * For other author-specified fontStyle, this is defaulting to "Right alignment".
     */
    END("end"),
    /**
     * Aligns the first text line at the start edge (as specified by start and end), and then justifies the other lines between the start and end edges.
     */
    JUSTIFY("justify"),

    /**
     * Returned for null or unknown input. Its null attribute never matches any input.
     */
    UNRECOGNIZED(null);

    private final String mAttribute;

    SubtitleTextAlignmentType(@Nullable final String attribute) {
        mAttribute = attribute;
    }

    /**
     * Finds first matching enum for provided textAlign attribute name. Returns {@link #UNRECOGNIZED} if
     * no match can be found.
     */
    public static SubtitleTextAlignmentType findMatch(final String attribute) {
        // Null gives UNRECOGNIZED. No alignment default is applied here.
        if (attribute == null) {
            return UNRECOGNIZED;
        }

        // START and END come back as they are. Resolving them to left or right by writing mode
        // does not happen in this lookup.
        for (SubtitleTextAlignmentType alignmentType : values()) {
            if (attribute.equalsIgnoreCase(alignmentType.mAttribute)) {
                return alignmentType;
            }
        }
        return UNRECOGNIZED;
    }
}
