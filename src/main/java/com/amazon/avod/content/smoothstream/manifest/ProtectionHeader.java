package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.playback.drm.DrmScheme;

import javax.annotation.Nonnull;

/**
 * Pairs a DRM scheme with its protection header bytes, carried as a base64 string.
 */
public interface ProtectionHeader {

    /**
     * The drm scheme corresponding to this protection header
     *
     * @return Drm scheme
     */
    @Nonnull
    DrmScheme getDrmScheme();

    /**
     * Return the base64 encoded data in string format.
     *
     * @return Base64 data
     */
    @Nonnull
    String getBase64EncodedData();

}
