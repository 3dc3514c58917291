/*
 * Classifies playback content as one of four kinds, with static checks and a lenient parse from a
 * constant name.
 */
package com.amazon.avod.media.playback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Types of content we play.
 */
public enum ContentType {
    Feature,
    Trailer,
    LiveStreaming,
    External;

    /**
     * Each check calls equals on the argument, so passing null throws NullPointerException instead
     * of returning false.
     */
    public static boolean isTrailer(final @Nonnull ContentType contentType) {
        return contentType.equals(Trailer);
    }

    public static boolean isFeature(final @Nonnull ContentType contentType) {
        return contentType.equals(Feature);
    }

    public static boolean isLive(final @Nonnull ContentType contentType) {
        // External counts as live along with LiveStreaming, so isLive is true for two of the four
        // constants.
        return contentType.equals(LiveStreaming) || contentType.equals(External);
    }

    @Nonnull
    public static ContentType fromString(final @Nullable String value) {
        for (final ContentType ct : ContentType.values()) {
            if (ct.name().equals(value)) {
                return ct;
            }
        }

        return Feature;
    }
}
