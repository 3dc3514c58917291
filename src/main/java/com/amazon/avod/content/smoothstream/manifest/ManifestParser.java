package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.playback.drm.DrmScheme;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/** Interface for parsing manifest data into a {@link Manifest}. */
public interface ManifestParser {

    /**
     * Attempt to parse the contents of the manifest data.
     *
     * @param data Manifest data to be parsed.
     * @param drmScheme DRM scheme of the content.
     * @return parsed manifest structure.
     * @throws ContentException Content exceptions encompassing various errors.
     */
    @Nonnull
    Manifest parse(@Nonnull final ByteBuffer data, @Nonnull final DrmScheme drmScheme) throws ContentException;

    /** Releases any resources held for the parser. */
    void reset();
}
