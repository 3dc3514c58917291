/*
 * Maps each sample's encryption metadata onto a MediaCodec.CryptoInfo for an Android MediaCrypto
 * session and releases that session when done. The sample bytes themselves are never read: clear
 * and encrypted subsample sizes are derived from the encrypted regions and codec data length.
 * Audio samples use the audio key id and all other samples use the video key id. The IV is
 * byte-reversed, and clear samples can get an unencrypted CryptoInfo when the flag is set.
 */
package com.amazon.avod.media.drm;

import android.media.MediaCodec;
import android.media.MediaCrypto;

import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.renderer.shared.SampleMetadata;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Uses an Android MediaDrm session to provide a MediaCrypto object and handle decryption
 * of samples before rendering.
 */
public class MediaCryptoSession implements DrmCryptoSession {
    /**
     * Null only in the package-private constructor; release skips the shutdown when it is null.
     */
    private final DrmSession mDrmSession;
    /**
     * When false, a sample with no encryption info gets no CryptoInfo.
     */
    private final boolean mGenerateCryptoInfoForClearSamples;
    private final byte[] mVideoKeyId;
    /**
     * May be null, in which case audio samples are handed a null key id.
     */
    private final byte[] mAudioKeyId;
    private final byte[] mSessionId;
    private final MediaCrypto mMediaCrypto;

    public MediaCryptoSession(
            @Nonnull final DrmSession drmSession,
            @Nonnull final byte[] sessionId,
            @Nonnull final byte[] videoKeyId,
            @Nullable final byte[] audioKeyId,
            @Nonnull final MediaCrypto mediaCrypto,
            final boolean generateCryptoInfoForClearSamples) {
        mDrmSession = Preconditions.checkNotNull(drmSession, "drmSession");
        mSessionId = Preconditions.checkNotNull(sessionId, "sessionId");
        // Both key ids are copied, so later changes to the caller's arrays cannot alter the keys
        // this session uses.
        mVideoKeyId = Preconditions.<byte[]>checkNotNull(videoKeyId, "videoKeyId").clone();
        if (audioKeyId != null) {
            mAudioKeyId = audioKeyId.clone();
        } else {
            mAudioKeyId = null;
        }
        mMediaCrypto = Preconditions.checkNotNull(mediaCrypto, "mediaCrypto");
        mGenerateCryptoInfoForClearSamples = generateCryptoInfoForClearSamples;
    }

    /* package */ MediaCryptoSession(@Nonnull final byte[] videoKeyId, @Nullable final byte[] audioKeyId) {
        // This instance has no DRM session or MediaCrypto, so release does nothing and only
        // generateCryptoInfo is usable.
        mDrmSession = null;
        mSessionId = null;
        mVideoKeyId = Preconditions.<byte[]>checkNotNull(videoKeyId, "videoKeyId").clone();
        if (audioKeyId != null) {
            mAudioKeyId = audioKeyId.clone();
        } else {
            mAudioKeyId = null;
        }
        mMediaCrypto = null;
        mGenerateCryptoInfoForClearSamples = false;
    }

    @Override
    public void release() {
        // The DRM session is shut down before MediaCrypto is released. A licensing failure here is
        // rethrown unchecked, and in that case MediaCrypto is not released.
        if (mDrmSession != null) {
            try {
                // Close the DRM session by its id; no key session is passed.
                mDrmSession.shutdownSession(mSessionId, null, true);
            } catch (final DrmLicensingException e) {
                throw new IllegalStateException("Unexpected failure shutting down drm session!", e);
            }
        }
        if (mMediaCrypto != null) {
            mMediaCrypto.release();
        }
    }

    @Nullable
    @Override
    public MediaCrypto getMediaCrypto() {
        return mMediaCrypto;
    }

    /**
     * The sample buffer is only checked for null; the result depends on the metadata alone.
     */
    @Override
    public MediaCodec.CryptoInfo decryptSample(@Nonnull final ByteBuffer sample, @Nonnull final SampleMetadata sampleMetadata) {
        Preconditions.checkNotNull(sample, "sample");
        Preconditions.checkNotNull(sampleMetadata, "sampleMetadata");
        return generateCryptoInfo(sampleMetadata);
    }

    /**
     * Copies the IV in reverse into a 16-byte array and zero-pads the tail. For example,
     * {1,2,...,8} becomes {8,7,...,1} followed by eight zeros. The IV must be at most 16 bytes
     * long.
     */
    private byte[] getInitializationVector(final SampleEncryptionInfo sampleEncryptionInfo) {
        byte[] iv = sampleEncryptionInfo.getInitializationVector();
        byte[] ivReversed = new byte[16];
        for (int index = 0; index < iv.length; index++) {
            ivReversed[index] = (byte) iv[iv.length - index - 1];
        }

        return ivReversed;
    }

    private MediaCodec.CryptoInfo generateCryptoInfo(@Nonnull final SampleMetadata sampleMetadata) {
        SampleEncryptionInfo sampleEncryptionInfo = sampleMetadata.getSampleEncryptionInfo();
        final boolean clearTextSample;
        if (sampleEncryptionInfo == null) {
            if (mGenerateCryptoInfoForClearSamples) {
                // Clear samples do not have SampleEncryptionInfo.
                // Generate clear-text encryption info from the sample size.
                sampleEncryptionInfo = SampleEncryptionInfo.generateClearTextEncryptionInfo(sampleMetadata.getSize());
                clearTextSample = true;
            } else {
                // A sample without encryption info is passed without a CryptoInfo unless the
                // config flag asks for one.
                return null;
            }
        } else {
            clearTextSample = false;
        }

        final EncryptedBufferRegion[] encryptedRegions = sampleEncryptionInfo.getEncryptedRegions();
        // Returning null here means the sample gets no crypto info at all rather than an empty
        // subsample list.
        if (encryptedRegions == null || encryptedRegions.length <= 0) {
            PlayerDLog.warnf("EncryptedRegion[] was null or empty!");
            return null;
        }
        int previousRegionEnd = 0;
        final int[] bytesOfClearData = new int[encryptedRegions.length];
        final int[] bytesOfEncryptedData = new int[encryptedRegions.length];

        // CryptoInfo expects, per subsample, the number of clear bytes since the end of the previous
        // encrypted region, followed by the number of encrypted bytes. The first subsample's clear
        // bytes also include the sample's codec data.
        final MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
        // Example: codec data of 4 bytes and regions (offset 10, length 100) and (offset 150,
        // length 50) give clear {14, 40} and encrypted {100, 50}, since the second gap is 150 -
        // 110. Region offsets are measured without the codec data.
        for (int encryptedRegionsIndex = 0; encryptedRegionsIndex < encryptedRegions.length; encryptedRegionsIndex++) {
            bytesOfClearData[encryptedRegionsIndex] = encryptedRegions[encryptedRegionsIndex].getOffset() - previousRegionEnd
                    + ((encryptedRegionsIndex == 0) ? sampleMetadata.getSampleCodecDataLength() : 0);
            bytesOfEncryptedData[encryptedRegionsIndex] = encryptedRegions[encryptedRegionsIndex].getLength();
            previousRegionEnd = encryptedRegions[encryptedRegionsIndex].getOffset() + encryptedRegions[encryptedRegionsIndex].getLength();
        }
        // Samples that are not AUDIO_SAMPLE use the video key. Generated clear-text info sets
        // CRYPTO_MODE_UNENCRYPTED; all real encryption info is treated as AES-CTR.
        cryptoInfo.set(
                encryptedRegions.length,
                bytesOfClearData,
                bytesOfEncryptedData,
                (sampleMetadata.getSampleType().equals(SampleType.AUDIO_SAMPLE)) ? mAudioKeyId : mVideoKeyId,
                getInitializationVector(sampleEncryptionInfo),
                (clearTextSample) ? MediaCodec.CRYPTO_MODE_UNENCRYPTED : MediaCodec.CRYPTO_MODE_AES_CTR);

        return cryptoInfo;
    }
}
