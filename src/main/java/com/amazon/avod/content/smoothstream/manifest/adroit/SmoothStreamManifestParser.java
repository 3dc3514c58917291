package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.ManifestParser;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/** Wrapper around an internal SmoothStreaming manifest parser. */
public class SmoothStreamManifestParser implements ManifestParser {
    @Nonnull
    private final com.amazon.avod.playback.smoothstream.ManifestParser mParser;

    public SmoothStreamManifestParser(@Nonnull final com.amazon.avod.playback.smoothstream.ManifestParser parser) {
        // A null parser fails here rather than at the first parse.
        mParser = Preconditions.checkNotNull(parser);
    }

    @Nonnull
    @Override
    public Manifest parse(@Nonnull final ByteBuffer buffer, @Nonnull DrmScheme drmScheme) throws ContentException {
        // The internal parser takes a byte array, so the buffer contents are copied out first.
        try {
            // The copy is sized by the bytes remaining between the buffer's position and limit.
            final byte[] data = new byte[buffer.remaining()];
            buffer.get(data);

            final com.amazon.avod.playback.smoothstream.Manifest manifest = mParser.parse(data, 0, data.length);
            return new SmoothStreamManifest(manifest);
        } catch (MediaException e) {
            final String errorMessage = "Manifest parsing failed";
            PlayerDLog.errorf(errorMessage + ": %s", e);
            // Every MediaException from parsing is reported as CDN_ERROR, with the original kept
            // as the cause.
            throw new ContentException(ContentException.ContentError.CDN_ERROR, "manifest parsing failed", e);
        }
    }

    @Override
    public void reset() {
    }
}
