package com.amazon.avod.media.playback.render;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This enum represents the continue status of an audio, video, or subtitle renderer.
 */
public enum RendererResult {
    /**
     * Render the associated renderable as usual.
     */
    RENDER,
    /**
     * Skip this renderable without dropping, rendering or delaying it.
     */
    SKIP,
    /**
     * Drop this renderable.
     */
    DROP,
    /**
     * Delay processing this renderable.
     */
    DELAY,
    /**
     * Unknown config string, the caller should decide to use default renderer result or stop the renderer.
     */
    UNKNOWN;

    /**
     *
     * @param resultString the name of a {@link RendererResult}, compared case-insensitively after trimming
     * @return the enum constant corresponding to the passed string or UNKNOWN if no valid name has been passed.
     */
    @Nonnull
    public static RendererResult fromConfigString(@Nullable final String resultString) {
        // A missing config value falls back to UNKNOWN, like an invalid name.
        if (resultString == null) {
            return UNKNOWN;
        }
        // Surrounding whitespace and case are ignored, so " drop " yields DROP.
        final String name = resultString.trim();
        for (final RendererResult candidate : RendererResult.values()) {
            if (name.equalsIgnoreCase(candidate.name())) {
                return candidate;
            }
        }
        return UNKNOWN;
    }
}
