/*
 * Implements the capturer interface with empty bodies, so callers can hold it like any capturer
 * and call every method without checks, while nothing is stored, captured or uploaded.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation for disabling manifest capture
 */
public class NoOpManifestCapturer implements ManifestCapturerInterface {
    /**
     * The buffer is never read, so its position and contents are left as the caller passed them.
     */
    @Override
    public void capture(long durationMs, @Nonnull ByteBuffer manifestBuffer,
            @Nullable String manifestUrl, String isMasterManifestCapturer, @Nonnull String cachedAdPeriodId, boolean isAd,
            @Nullable Map<String, List<String>> headers) { }

    @Override
    public void captureParsedData(boolean isValid) { }

    @Override
    public void shutdown() { }

    @Override
    public void uploadAdManifest() { }

    @Override
    public void uploadFromException(@Nonnull final Exception e) { }

    @Override
    public void uploadFromContinuousTimeout() { }
}
