package com.amazon.avod.core.subtitle;

import javax.annotation.Nullable;

/**
 * Additional style properties for the value of textStyling. This defines the text styling type options for rendering Numerals inside a vertical text element
 * The purpose of this attribute is to define sprintf-like parameterized formats for expressing how numerals appearing inside of vertical text elements are rendered.
 * This is used in case of Japanese Furigana text layout.
 */
public enum SubtitleTextStylingType {
    /**
     * Represents no styling method. (default behavior).
     */
    NONE("none"),
    /**
     * Represents container styling method.
     */
    CONTAINER("container"),
    /**
     * Represents base styling method.
     */
    BASE("base"),
    /**
     * Represents baseContainer styling method.
     */
    BASE_CONTAINER("baseContainer"),
    /**
     * Represents text styling method.
     */
    TEXT("text"),
    /**
     * Represents textContainer styling method.
     */
    TEXT_CONTAINER("textContainer"),
    /**
     * Represents delimiter styling method.
     */
    DELIMITER("delimiter"),

    UNRECOGNIZED(null);

    private final String mAttribute;

    SubtitleTextStylingType(@Nullable final String attribute) {
        mAttribute = attribute;
    }

    /**
     * Finds first matching enum for provided textStyling attribute name. Returns {@link #UNRECOGNIZED} if
     * no match can be found.
     */
    public static SubtitleTextStylingType findMatch(final String attribute) {
        // Null gives UNRECOGNIZED, not NONE, even though NONE is documented as the default.
        if (attribute == null) {
            return UNRECOGNIZED;
        }

        // The comparison ignores case, so "basecontainer" also gives BASE_CONTAINER. A value like
        // "base_container" matches nothing and gives UNRECOGNIZED.
        for (SubtitleTextStylingType type : values()) {
            if (attribute.equalsIgnoreCase(type.mAttribute)) {
                return type;
            }
        }
        return UNRECOGNIZED;
    }
}
