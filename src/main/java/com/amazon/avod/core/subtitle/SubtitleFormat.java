package com.amazon.avod.core.subtitle;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 *  Abstract enum type support.
 */
public enum SubtitleFormat {
    /**
     * For DFXP1.
     */
    DFXP,
    /**
     * For TTML.
     */
    TTMLv2,

    SubtitleFormat;

    /**
     * Lookup the matching subtitleFormat. Returns {@link #DFXP} if no match can be found.
     */
    @Nonnull
    public static SubtitleFormat lookup(@Nonnull final String format) {
        // Null input throws NullPointerException here instead of falling back to DFXP.
        Preconditions.checkNotNull(format, "format");

        for (SubtitleFormat vtsType : values()) {
            // This matches on the constant name, ignoring case, so "ttmlv2" gives TTMLv2.
            if (vtsType.name().equalsIgnoreCase(format)) {
                return vtsType;
            }
        }

        return DFXP;
    }
}
