package com.amazon.avod.content.smoothstream.manifest.acquisition;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for manifest capturer implementation classes
 */
public interface ManifestCapturerInterface {
    /**
     * Captures new manifest contents with additional metadata
     */
    void capture(final long durationMs,
                 @Nonnull final ByteBuffer manifestBuffer,
                 final @Nullable String manifestUrl,
                 final String isMasterManifestCapturer,
                 final @Nonnull String cachedAdPeriodId,
                 final boolean isAd,
                 final @Nullable Map<String,List<String>> headers);

    /**
     * Capture the parsed stream metadata info from manifest.
     */
    void captureParsedData(boolean isValid);

    /**
     * Clean up data structures inside manifest capturer
     */
    public void shutdown();

    /**
     * Upload captured ad manifests.
     */
    void uploadAdManifest();

    /**
     * Upload path for an exception; NoOpManifestCapturer ignores it.
     */
    void uploadFromException(@Nonnull final Exception e);

    /**
     * Upload path for a continuous timeout; NoOpManifestCapturer ignores it.
     */
    void uploadFromContinuousTimeout();
}
