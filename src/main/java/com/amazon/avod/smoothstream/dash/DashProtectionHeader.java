/*
 * Holds a protection header's Base64 data string together with the DRM scheme it belongs to.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.playback.drm.DrmScheme;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link ProtectionHeader} implementation for DASH manifests.
 */
public class DashProtectionHeader implements ProtectionHeader {
    private final String mProtectionInfo;
    private final DrmScheme mDrmScheme;

    public DashProtectionHeader(@Nonnull final String protectionInfo, @Nonnull final DrmScheme drmScheme) {
        // Null or empty data fails with IllegalArgumentException and a null scheme with
        // NullPointerException, so both getters always return non-null values.
        checkArgument(!Strings.isNullOrEmpty(protectionInfo), "protectionInfo");
        mProtectionInfo = protectionInfo;
        mDrmScheme = checkNotNull(drmScheme, "drmScheme");
    }

    @Override
    public String getBase64EncodedData() {
        return mProtectionInfo;
    }

    @Override
    public DrmScheme getDrmScheme() {
        return mDrmScheme;
    }
}
