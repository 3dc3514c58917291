/*
 * Holds the Software PlayReady framework state and serves as the DrmSession that creates crypto
 * sessions from it. Opening a crypto session configures the DRM, sets the PlayReady header from
 * initData, and waits for that step to finish. It then returns a crypto session that decrypts
 * through this same object.
 */
package com.amazon.avod.media.drm;

import android.content.Context;

import com.amazon.avod.drm.SoftwarePlayReadyDrmFramework;
import com.amazon.avod.drm.playready.PlayReadyException;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.playback.drm.DrmScheme;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates global Software PlayReady state.
 */
public class SoftwarePlayReadyDrmSession extends SoftwarePlayReadyDrmFramework implements DrmSession {

    public SoftwarePlayReadyDrmSession(
            @Nonnull final Context context,
            @Nonnull final FileSystem fileSystem,
            @Nonnull final PlaybackNativeLibrariesLoader nativeLibrariesLoader) {
        super(context, fileSystem, nativeLibrariesLoader);
    }

    @Nonnull
    @Override
    public DrmCryptoSession openDrmCryptoSession(
            @Nonnull final byte[] initData,
            @Nullable final byte[] encryptedLicensePayload,
            @Nullable final byte[] encryptedOfflineKeySetId,
            @Nullable final String streamType,
            @Nonnull final DrmScheme drmScheme)
            throws DrmLicensingException {

        // The order matters: configure first, then set the header, then wait for the header, so
        // decryption can start once this returns. A PlayReadyException from any step is rethrown
        // as a DrmLicensingException.
        try {
            // At this state it needs to be ready to add a buffer of data and decrypt it
            configureDrm();

            // Perform Drm licensing
            setPlayReadyHeader(initData);

            // Wait for setting play ready header to complete
            waitForSetPlayReadyHeader();
        } catch (PlayReadyException playReadyException) {
            throw new DrmLicensingException(playReadyException);
        }

        // The crypto session shares this instance, and its release() leaves this object untouched.
        return new SoftwarePlayReadyCryptoSession(this);
    }
}
