package com.amazon.avod.media.drm;

import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.playback.drm.DrmScheme;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Generic DRM interface dealing with {@link DrmCryptoSession} objects.
 */
public interface DrmSession extends DrmFramework {

    /**
     * Opens a new decryption session.
     */
    @Nonnull
    DrmCryptoSession openDrmCryptoSession(
            @Nonnull final byte[] sessionId,
            @Nullable final byte[] videoKeyId,
            @Nullable final byte[] audioKeyId,
            @Nullable final String streamingDrmInitData,
            @Nonnull final DrmScheme drmScheme) throws DrmLicensingException;

}
