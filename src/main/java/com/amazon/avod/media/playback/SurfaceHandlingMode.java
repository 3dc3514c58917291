package com.amazon.avod.media.playback;

/**
 * Enumerates modes of operation of the players integration with a {@code Surface}.
 */
public enum SurfaceHandlingMode {
    /**
     * All information required to render video is implicitly specified by the caller via a call to
     * {@code VideoDecorPresentation#createSurface} prior to calling
     * {@code VideoDecorPresentation#prepareAsync}.
     */
    CREATE,

    /**
     * The caller creates a {@code Surface} which is passed to a decor via a call to
     * {@code VideoDecor#attachSurface} prior to calling {@code VideoDecorPresentation#prepareAsync}.
     */
    ATTACH,

    /**
     * No video rendering should be performed. Only audio rendering should be performed.
     */
    AUDIO_ONLY
}
