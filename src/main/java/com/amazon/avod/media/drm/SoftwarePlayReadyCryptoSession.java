package com.amazon.avod.media.drm;

import android.media.MediaCodec;
import android.media.MediaCrypto;

import com.amazon.avod.drm.SoftwarePlayReadyDrmFramework;
import com.amazon.avod.drm.playready.PlayReadyException;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.renderer.shared.SampleMetadata;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of SoftwarePlayReady decrypt functionality on native side.
 */
public class SoftwarePlayReadyCryptoSession implements DrmCryptoSession {

    @Nonnull
    private final SoftwarePlayReadyDrmFramework mSoftwarePlayReadyDrmFramework;

    /**
     * Serialises decryptSample, which reuses mEncryptionMetadata across calls.
     */
    private final Object mMutex = new Object();

    private static final int INITIAL_ENCRYPTION_METADATA_SIZE = 1024;

    /**
     * Buffer alignment width, in bytes.
     */
    private static final int BUFFER_ALIGNMENT = 4;

    // Constants related to the data in the DrmMetaDataBlock
    private static final int DRMMETADATABLOCK_FOOTER_SIZE = 20;
    /**
     * Each region record is seven 4-byte ints (28) plus the IV, an 8-byte long and a 4-byte int,
     * so it adds up to 48 only for an 8-byte IV. The footer is five 4-byte ints (20).
     */
    private static final int DRMMETADATABLOCK_PER_ENCRYPTED_REGION_STRUCTURE_SIZE = 48;

    @Nonnull
    private final GrowableBuffer mEncryptionMetadata = new DoublingGrowableBuffer(INITIAL_ENCRYPTION_METADATA_SIZE);

    /**
     * Creates a {@link SoftwarePlayReadyCryptoSession}.
     * @param softwarePlayReadyDrmFramework The {@link SoftwarePlayReadyDrmFramework} to use to perform the decryption.
     */
    public SoftwarePlayReadyCryptoSession(@Nonnull final SoftwarePlayReadyDrmFramework softwarePlayReadyDrmFramework) {
        mSoftwarePlayReadyDrmFramework = Preconditions.checkNotNull(softwarePlayReadyDrmFramework, "softwarePlayReadyDrmFramework");
    }

    /**
     * Decrypts in place: the sample is copied into a native buffer, followed by the metadata
     * block, decrypted there, and the first size bytes are copied back into buffer. Always returns
     * null. Returns without touching buffer when the sample has no encryption info or no regions.
     */
    @Nullable
    @Override
    public MediaCodec.CryptoInfo decryptSample(@Nonnull final ByteBuffer buffer, @Nonnull final SampleMetadata sampleMetadata)
            throws DrmLicensingException {
        synchronized (mMutex) {
            Preconditions.checkNotNull(buffer, "buffer");
            Preconditions.checkNotNull(sampleMetadata, "sampleMetadata");

            final SampleType sampleType = sampleMetadata.getSampleType();
            final int size = sampleMetadata.getSize();
            Preconditions.checkNotNull(sampleType, "sampleType");
            Preconditions.checkArgument(sampleType == SampleType.AUDIO_SAMPLE || sampleType == SampleType.VIDEO_SAMPLE,
                    "sample type should be audio or video");
            Preconditions.checkArgument(size > 0, "size without extra data should be greater than 0");

            final SampleEncryptionInfo sampleEncryptionInfo = sampleMetadata.getSampleEncryptionInfo();
            if (sampleEncryptionInfo == null) {
                // If the sample isn't encrypted then just decode.
                return null;
            }
            final EncryptedBufferRegion[] encryptedRegions = sampleEncryptionInfo.getEncryptedRegions();
            if (encryptedRegions.length <= 0) {
                PlayerDLog.warnf("Encrypted region length should be greater than 0, length = %s", encryptedRegions.length);
                return null;
            }

            // For example, 2 regions give 20 + 2 * 48 = 116 bytes.
            final int encryptionMetadataLength = getEncryptionMetadataLength(sampleEncryptionInfo);
            final byte[] encryptionMetaData = getEncryptionMetaData(sampleMetadata, 0, encryptionMetadataLength);
            Preconditions.checkNotNull(encryptionMetaData, "EncryptionMetadata cannot be null");

            /* Allocate a buffer that is large enough to hold the encryption metadata, and the sample in a four byte
             * aligned format.
             */
            final int fourByteAlignedLength = alignToWidth(size, BUFFER_ALIGNMENT) + encryptionMetadataLength;


            if (encryptionMetadataLength <= 0) {
                // Won't attempt to decrypt the sample because there is no metadata about the sample to decrypt.
                PlayerDLog.warnf("Received a request to decrypt content with encryption metadata of length %s. Returning without performing decryption",
                        encryptionMetadataLength);
                return null;
            }

            // Native layout is [sample padded to a multiple of 4][metadata]; for example size 10
            // with one region gives 12 + 68 = 80 bytes.
            try {
                // Allocate a buffer that is large enough to hold the encryption metadata, and the sample in a four byte
                // aligned format.
                final ByteBuffer nativeBuffer = mSoftwarePlayReadyDrmFramework.getSampleBuffer(sampleType, fourByteAlignedLength);
                if (nativeBuffer == null) {
                    final String errMessage = String.format("Unable to allocate native buffer of size %s, sampleType %s",
                            fourByteAlignedLength, sampleType);
                    throw new DrmLicensingException(LicenseError.SOFTWARE_PLAYREADY_NATIVE_BUFFER_ALLOCATION_FAILURE, errMessage);
                }

                // Flip buffer, convert buffer into a read buffer so it can be consumed
                buffer.flip();

                // Clear buffer, resetting its position and limit
                nativeBuffer.clear();

                // Reset the position
                nativeBuffer.position(0);

                // Move the contents of 'buffer' into the native buffer
                nativeBuffer.put(buffer);

                // Pad the sample with zeros up to the alignment width
                for (int secureInputIndex = size; secureInputIndex % BUFFER_ALIGNMENT != 0; secureInputIndex++) {
                    // Padding counts from size, not from the buffer position, so buffer must hold
                    // exactly size bytes after flip. For size 10 this writes two zero bytes.
                    nativeBuffer.put((byte) 0);
                }

                // Sanity checks - Make sure the capacity of the buffer accounts for the data submitted and the SecureInputBuffer data.
                if (nativeBuffer.remaining() < encryptionMetadataLength) {
                    final String errMessage = String.format("Error EncryptionMetadataLength = %s, BufferLimit() = %s, FourByteAlignedLength() = %s " +
                                    "RemainingBuffer = %s",
                            encryptionMetadataLength, buffer.limit(), fourByteAlignedLength, nativeBuffer.remaining());
                    throw new DrmLicensingException(LicenseError.SOFTWARE_PLAYREADY_NATIVE_BUFFER_OVERFLOW, errMessage);
                }

                // Copy the encryption metadata into the native buffer
                nativeBuffer.put(encryptionMetaData, 0, encryptionMetadataLength);

                // Reset to beginning of the buffer
                nativeBuffer.position(0);

                // Calls drm library code to decrypt.
                mSoftwarePlayReadyDrmFramework.decrypt(sampleType, nativeBuffer, fourByteAlignedLength, size);

                // Empty the buffer so it can be used again.
                buffer.clear();

                // Reset the buffer position to the beginning
                nativeBuffer.flip();

                // Update the buffer limit so that only the contents that should be written out for this sample are available in the buffer.
                nativeBuffer.limit(size);

                // Copy decrypted sample from native code and copy the decrypted sample into the original buffer, effectively replacing
                // the contents of the buffer that were passed into this method with the decrypted contents.
                buffer.put(nativeBuffer);
            } catch (PlayReadyException playReadyException) {
                // Any PlayReadyException, including one from decrypt, is reported with the
                // allocation failure code.
                throw new DrmLicensingException(LicenseError.SOFTWARE_PLAYREADY_NATIVE_BUFFER_ALLOCATION_FAILURE, "Failed to allocate native buffer",
                        playReadyException);
            }

            return null;
        }
    }

    /**
     * A value that is a multiple of alignment, that is greater or equal than value.
     */
    private int alignToWidth(final int value, final int alignment) {
        Preconditions.checkArgument(value >= 0);
        Preconditions.checkArgument(alignment > 0);

        // For example (10, 4) gives (13 / 4) * 4 = 12, and 12 stays 12. value + alignment - 1
        // overflows near Integer.MAX_VALUE.
        return ((value + alignment - 1) / alignment) * alignment;
    }

    private int getEncryptionMetadataLength(@Nonnull final SampleEncryptionInfo sampleEncryptionInfo) {
        final int metadataLength = DRMMETADATABLOCK_FOOTER_SIZE + sampleEncryptionInfo.getEncryptedRegions().length
                * DRMMETADATABLOCK_PER_ENCRYPTED_REGION_STRUCTURE_SIZE;
        // Holds for any region count, since 20 and 48 are both multiples of 4.
        Preconditions.checkState(metadataLength % BUFFER_ALIGNMENT == 0, "Encryption region length not %d-byte-aligned", BUFFER_ALIGNMENT);
        return metadataLength;
    }

    /**
     * Writes one 48-byte record per region and then the 20-byte footer. Callers copy only the
     * first encryptionMetadataLength bytes of the returned array.
     */
    private byte[] getEncryptionMetaData(
            @Nonnull final SampleMetadata sampleMetadata, final int sampleOffset, final int encryptionMetadataLength) {
        final SampleEncryptionInfo sampleEncryptionInfo = sampleMetadata.getSampleEncryptionInfo();
        final EncryptedBufferRegion[] encryptedRegions = sampleEncryptionInfo.getEncryptedRegions();
        if (encryptionMetadataLength == 0) {
            return null;
        }

        final byte[] iv = sampleEncryptionInfo.getInitializationVector();
        mEncryptionMetadata.ensureCapacity(encryptionMetadataLength);
        final ByteBuffer rawEncryptionMetaData = mEncryptionMetadata.getByteBuffer();

        // Fields are written little-endian whatever the platform byte order is.
        rawEncryptionMetaData.order(ByteOrder.LITTLE_ENDIAN);

        for (final EncryptedBufferRegion region : encryptedRegions) {
            rawEncryptionMetaData.putInt(DRMMETADATABLOCK_PER_ENCRYPTED_REGION_STRUCTURE_SIZE - 3);
            rawEncryptionMetaData.putInt(0x00000001);
            rawEncryptionMetaData.putInt(sampleOffset); // Sample offset.
            rawEncryptionMetaData.putInt(2131755012);
            rawEncryptionMetaData.putInt(DRMMETADATABLOCK_PER_ENCRYPTED_REGION_STRUCTURE_SIZE - 23);
            // The region offset is shifted past the sample codec data.
            rawEncryptionMetaData.putInt(region.getOffset() + sampleMetadata.getSampleCodecDataLength());
            rawEncryptionMetaData.putInt(region.getLength());
            rawEncryptionMetaData.put(iv);
            rawEncryptionMetaData.putLong(0);
            rawEncryptionMetaData.putInt(0);
        }

        rawEncryptionMetaData.putInt(0x00000000);
        rawEncryptionMetaData.putInt(0x00000001);
        rawEncryptionMetaData.putInt(sampleOffset);
        rawEncryptionMetaData.putInt(0);
        rawEncryptionMetaData.putInt(0);

        return rawEncryptionMetaData.array();
    }

    @Override
    @Nullable
    public MediaCrypto getMediaCrypto() {
        // MediaCrypto is not used for Software PlayReady
        return null;
    }

    @Override
    public void release() {
        // mSoftwarePlayReadyDrmFramework does not need to be released since ownership resides with SoftwarePlayReadyDrmSession
    }
}
