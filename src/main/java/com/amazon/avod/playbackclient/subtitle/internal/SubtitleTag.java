package com.amazon.avod.playbackclient.subtitle.internal;

/**
 * Class representing the raw subtitle tags for DFXP(TTML) and TTMLv2
 */
enum SubtitleTag {
    //Internal tag for handling annotations - V1 and V2.
    BODY("body"),
    BR("br"),
    DIV("div"),
    HEAD("head"),
    INITIAL("initial"),
    METADATA("metadata"),
    P("p"),
    SPAN("span"),
    TT("tt"),
    STYLE("style"),
    STYLING("styling"),
    LAYOUT("layout"),

    // TTMLv2 - Specific tags
    REGION("region"),
    INFORMATION("information"),

    /**
     * Its null tag never matches in findMatch, because equalsIgnoreCase(null) is false. It is only
     * returned as the fallback.
     */
    UNRECOGNIZED(null);

    private String mTag;

    SubtitleTag(String tag) {
        mTag = tag;
    }

    /**
     * Returns a {@link com.amazon.avod.playbackclient.subtitle.internal.SubtitleTag} with non-case-sensitive match.
     */
    public static SubtitleTag findMatch(final String input) {
        // Guards the call below, which would throw on a null input.
        if (input == null) {
            return UNRECOGNIZED;
        }

        // Case-insensitive scan, so "Body" and "BODY" both give BODY.
        for (SubtitleTag tag : values()) {
            if (input.equalsIgnoreCase(tag.mTag)) {
                return tag;
            }
        }

        return UNRECOGNIZED;
    }
}
