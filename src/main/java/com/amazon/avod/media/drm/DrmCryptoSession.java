package com.amazon.avod.media.drm;

import android.media.MediaCodec;
import android.media.MediaCrypto;

import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.playback.renderer.shared.SampleMetadata;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface definition for a specific Security session.
 */
public interface DrmCryptoSession {

    /**
     * If available, returns an Android MediaCrypto object to be passed to {@link MediaCodec#configure}.
     */
    @Nullable
    MediaCrypto getMediaCrypto();

    /**
     * Produces the crypto info needed to decrypt the given sample.
     * @return the CryptoInfo for the sample, or null if none applies.
     */
    @Nullable
    MediaCodec.CryptoInfo decryptSample(@Nonnull ByteBuffer sample, @Nonnull SampleMetadata sampleMetadata)
            throws DrmLicensingException;

    /**
     * Releases the underlying DRM session resources.
     */
    void release();
}
