/*
 * Parses DASH manifests by handing the raw buffer and the DRM scheme to a native manifest
 * interface created from the given library loader; reset is forwarded to the same interface.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.ManifestParser;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.playback.drm.DrmScheme;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * A parser of DASH (Dynamic Adaptive Streaming over HTTP) formatted media manifests.
 */
public class DashManifestParser implements ManifestParser {

    private final DashManifestJni mManifestJni;

    public DashManifestParser(@Nonnull final PlaybackNativeLibrariesLoader nativeLibrariesLoader) {
        mManifestJni = new DashManifestJni(nativeLibrariesLoader);
    }

    @Nonnull
    @Override
    public Manifest parse(@Nonnull final ByteBuffer buffer, @Nonnull final DrmScheme drmScheme)
            throws ContentException {
        // Any ContentException comes from the native layer; this parser adds no checks of its own
        // on the buffer.
        return mManifestJni.parse(buffer, drmScheme);
    }

    @Override
    public void reset() {
        mManifestJni.reset();
    }

}
