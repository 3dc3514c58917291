package com.amazon.avod.core.subtitle;

import javax.annotation.Nullable;

public enum SubtitleShowBackgroundStatus {
    /**
     * Default.  Background should always be drawn.
     */
    ALWAYS("always"),
    /**
     * Background should be drawn only when there is text or graphics.
     */
    WHEN_ACTIVE("whenActive"),

    UNRECOGNIZED(null);

    private final String mAttribute;

    SubtitleShowBackgroundStatus(@Nullable final String attribute) {
        mAttribute = attribute;
    }

    /**
     * Finds first matching enum for provided show background attribute name. Returns {@link #UNRECOGNIZED} if
     * no match can be found.
     */
    public static SubtitleShowBackgroundStatus findMatch(final String attribute) {
        // Null gives UNRECOGNIZED, not ALWAYS, even though ALWAYS is documented as the default.
        if (attribute == null) {
            return UNRECOGNIZED;
        }

        for (SubtitleShowBackgroundStatus background : values()) {
            // The comparison ignores case, so "whenactive" also gives WHEN_ACTIVE.
            if (attribute.equalsIgnoreCase(background.mAttribute)) {
                return background;
            }
        }
        return UNRECOGNIZED;
    }
}
