/*
 * Ranks audio channel layouts by declaration order and answers which layouts a device can handle.
 * getLessThanOrEqualFormats relies on the enum's ordinal ordering, and fromString maps names
 * case-insensitively with STEREO as the fallback.
 */
package com.amazon.avod.media;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Audio channel layouts of a stream, ordered from the least to the most capable. A device able to
 * play a format can also play every format before it.
 */
public enum AudioFormat {
    STEREO,
    AC_3_5_1,
    AC_3_7_1;

    /**
     * The format every device can play.
     */
    public static final AudioFormat DEFAULT = STEREO;

    /**
     * The most capable format.
     */
    public static final AudioFormat MAX = AC_3_7_1;

    /**
     * @return the given format and every format ordered before it
     */
    @Nonnull
    public static ImmutableSet<AudioFormat> getLessThanOrEqualFormats(@Nonnull final AudioFormat format) {
        Preconditions.checkNotNull(format, "format");
        final ImmutableSet.Builder<AudioFormat> formats = ImmutableSet.builder();
        for (final AudioFormat candidate : values()) {
            // compareTo follows ordinal order, so AC_3_5_1 yields {STEREO, AC_3_5_1}; reordering
            // the constants changes every result.
            if (candidate.compareTo(format) <= 0) {
                formats.add(candidate);
            }
        }
        // ImmutableSet keeps insertion order, so the set runs from STEREO upward.
        return formats.build();
    }

    /**
     * @return the format with the given name, or {@link #DEFAULT} for null or an unknown name
     */
    @Nonnull
    public static AudioFormat fromString(@Nullable final String name) {
        if (name != null) {
            for (final AudioFormat format : values()) {
                // The comparison ignores case but does not trim, so "ac_3_7_1" matches while "
                // AC_3_7_1" falls through to DEFAULT.
                if (format.name().equalsIgnoreCase(name)) {
                    return format;
                }
            }
        }
        return DEFAULT;
    }
}
