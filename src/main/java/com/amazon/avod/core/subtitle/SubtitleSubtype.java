/*
 * Maps a subtype string to a SubtitleSubtype constant, ignoring case, and falls back to DIALOG
 * when no constant name matches.
 */
package com.amazon.avod.core.subtitle;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

public enum SubtitleSubtype {

    COMMENTARY,
    DESCRIPTIVE,
    FILTERED_CONTENT,
    DIALOG,
    ;

    @Nonnull
    public static SubtitleSubtype lookup(@Nonnull final String subtype) {
        Preconditions.checkNotNull(subtype, "subtype");
        try {
            // Locale.US keeps upper-casing independent of the device locale, so "dialog" still
            // becomes DIALOG.
            return SubtitleSubtype.valueOf(subtype.toUpperCase(Locale.US));
        } catch (IllegalArgumentException iaEx) {
            return SubtitleSubtype.DIALOG;
        }
    }
}
