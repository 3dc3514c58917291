/*
 * Maps attribute names found in subtitle markup to enum constants, each carrying its name string,
 * and holds default layout values as constants. findMatch turns a raw name into a constant with a
 * case-insensitive linear scan over every constant, and returns UNRECOGNIZED for null or unknown
 * names.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;

public enum SubtitleAttribute {
    //  XML Attributes
    ID("id"),
    LANGUAGE("lang"),
    SPACE("space"),

    //  Timing Attributes
    BEGIN("begin"),
    DUR("dur"),
    END("end"),

    //  Root Attributes
    REGION("region"),
    STYLE("style"),

    //  Shared XML Style Attributes
    BACKGROUND_COLOR("backgroundColor"),
    COLOR("color"),
    DIRECTION("direction"),
    DISPLAY("display"),
    FONT_FAMILY("fontFamily"),
    FONT_SIZE("fontSize"),
    FONT_STYLE("fontStyle"),
    FONT_WEIGHT("fontWeight"),
    FONT_SHEAR("fontShear"),
    LINE_HEIGHT("lineHeight"),
    RUBY("ruby"),
    RUBY_POSITION("rubyPosition"),
    RB_FONT_SIZE("rbFontSize"),
    TEXT_ALIGN("textAlign"),
    TEXT_DECORATION("textDecoration"),
    TEXT_OUTLINE("textOutline"),
    TEXT_COMBINE("textCombine"),
    TEXT_EMPHASIS("textEmphasis"),
    UNICODE_BIDI("unicodeBidi"),
    VISIBILITY("visibility"),
    WRAP_OPTION("wrapOption"),

    //  Region XML Attributes
    DISPLAY_ALIGN("displayAlign"),
    EXTENT("extent"),
    OPACITY("opacity"),
    ORIGIN("origin"),
    OVERFLOW("overflow"),
    PADDING("padding"),
    POSITION("position"),
    SHOW_BACKGROUND("showBackground"),
    WRITING_MODE("writingMode"),
    Z_INDEX("zIndex"),

    //  Unknown Attribute
    UNRECOGNIZED(null);

    /**
     * This is the name findMatch compares against. It is null only for UNRECOGNIZED, so no input
     * string can match that constant inside the loop.
     */
    String mAttribute;

    SubtitleAttribute(final String attribute) {
        mAttribute = attribute;
    }

    static SubtitleAttribute findMatch(final String matchAttribute) {
        if (matchAttribute == null) {
            return UNRECOGNIZED;
        }

        // The scan runs in declaration order and ignores case, so "FONTSIZE" and "fontsize" both
        // resolve to FONT_SIZE, while a name such as "font-size" falls through to UNRECOGNIZED.
        for (final SubtitleAttribute definedAttribute : SubtitleAttribute.values()) {
            if (matchAttribute.equalsIgnoreCase(definedAttribute.mAttribute)) {
                return definedAttribute;
            }
        }

        return UNRECOGNIZED;
    }

    /**
     * Defaults for coarse subtitle properties.
     */
    public static class Defaults {
        // Top, horizontally centered
        public static final int GRAVITY = 49;
        // Horizontally centered
        public static final int TEXT_ALIGN_GRAVITY = 1;
        // Top
        public static final int DISPLAY_ALIGN_GRAVITY = 48;

        /**
         * These are parsed once, when the Defaults class is first used and its static fields are
         * initialised.
         */
        public static final Dimension ORIGIN = Dimension.from("10% 80%");
        public static final Dimension EXTENT = Dimension.from("80% 15%");
    }
}
