package com.amazon.avod.perf;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Defines the {@link Extra}s which can be associated with playback performance metrics.
 */
public final class PlaybackExtras {
    /**
     * Creates a new {@link Extra} to include with the Time To First Frame (TTFF) metrics.
     *
     * @param information identifies the source for the Extra
     */
    public static @Nonnull Extra newPlaybackTTFFExtra(final @Nonnull String information) {
        // Unlike Extra itself, this rejects null. The text becomes the Extra's name and its data
        // list stays empty.
        Preconditions.checkNotNull(information, "information");
        return new Extra(information);
    }
}
