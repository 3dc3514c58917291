/*
 * Wraps a raw SmoothStreaming protection header and exposes its base64 protection data and a fixed
 * DRM scheme to the player. The constructor rejects a null header and any header whose data is
 * null or empty, so the data is non-empty at construction. SmoothStreamManifest checks the same
 * condition before it builds one.
 */
package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.playback.drm.DrmScheme;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * Wrapper around a SmoothStream ProtectionHeader.
 */
public class SmoothStreamProtectionHeader implements ProtectionHeader {

    @Nonnull
    private final com.amazon.avod.playback.smoothstream.ProtectionHeader mHeader;

    public SmoothStreamProtectionHeader(@Nonnull final com.amazon.avod.playback.smoothstream.ProtectionHeader header) {
        Preconditions.checkNotNull(header, "header");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(header.getEncodedProtectionData()), "encodedProtectionData");
        mHeader = header;
    }

    @Nonnull
    @Override
    public String getBase64EncodedData() {
        return mHeader.getEncodedProtectionData();
    }

    @Nonnull
    @Override
    public DrmScheme getDrmScheme() {
        // Always reported as PlayReady.
        return DrmScheme.PLAYREADY;
    }
}
