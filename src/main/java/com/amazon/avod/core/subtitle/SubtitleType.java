package com.amazon.avod.core.subtitle;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

public enum SubtitleType {
    /**
     * Audio Description.
     */
    AUDIO,
    /**
     * Caption. With time stamp.
     */
    CAPTION,
    /**
     * Subtitle for Deaf-hard of Hearing (DHH).
     */
    SDH,
    /**
     * Normal subtitle.
     */
    SUBTITLE,
    /**
     * Forced subtitle (Forced narrative)
     */
    FORCEDNARRATIVE,
    /**
     * Non human generated subtitle (Machine Generated)
    */
    SUBTITLEMACHINEGENERATED,
    ;

    @Nonnull
    public static SubtitleType lookup(@Nonnull final String type) {
        Preconditions.checkNotNull(type, "type");
        try {
            // Locale.US keeps upper-casing stable, so "sdh" gives SDH. Unknown names such as
            // "forced-narrative" fall back to SUBTITLE, while null throws.
            return SubtitleType.valueOf(type.toUpperCase(Locale.US));
        } catch (IllegalArgumentException ex) {
            return SubtitleType.SUBTITLE;
        }
    }
}
