/*
 * Holds the decryption parameters for one sample: a set of encrypted buffer regions and an
 * initialization vector. The vector is kept both as the raw array and as a ByteBuffer wrapping
 * that same array. An instance can be built empty and filled later through initialize, which the
 * full constructor also calls, so both paths set the array, its buffer view and the stated length
 * together. toString decodes flag bits from the vector's last byte for logging.
 */
package com.amazon.avod.playback.sampling;

import com.amazon.avod.playback.drm.EncryptedBufferRegion;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.annotation.Nullable;

/** Contains decryption info for a sample. */
public class SampleEncryptionInfo {
    /**
     * Eight zero bytes shared by every clear-text instance; the array is handed out by reference,
     * so it must not be written to.
     */
    private static final byte[] ZERO_INITIALIZATION_VECTOR = {
            0, 0, 0, 0,
            0, 0, 0, 0,
    };

    private EncryptedBufferRegion[] mEncryptedRegions;
    private byte[] mInitializationVector;
    private ByteBuffer mInitializationVectorByteBuffer;
    /**
     * Stored as passed and not checked against the array's actual length.
     */
    private int mInitializationVectorLength;

    /**
     * Creates a {@link SampleEncryptionInfo} for cleartext/unencrypted content.
     * @param sampleSize the size in bytes of the cleartext/unencrypted sample.
     * @return a new object which contains no encrypted blocks for this size sample. This
     * therefore effectively identifies the sample as cleartext.
     */
    public static SampleEncryptionInfo generateClearTextEncryptionInfo(final int sampleSize) {
        // A single region built from the sample size and 0, paired with the zero vector of length
        // 8.
        final EncryptedBufferRegion[] encryptedRegions = {new EncryptedBufferRegion(sampleSize, 0)};
        return new SampleEncryptionInfo(encryptedRegions, ZERO_INITIALIZATION_VECTOR, ZERO_INITIALIZATION_VECTOR.length);
    }

    /**
     * Leaves regions and vector null, so hasInitializationVector is false until initialize runs.
     */
    public SampleEncryptionInfo() {
    }

    public SampleEncryptionInfo(final EncryptedBufferRegion[] encryptedRegions,
                                final byte[] initializationVector,
                                final int initializationVectorLength) {
        initialize(encryptedRegions, initializationVector, initializationVectorLength);
    }

    /**
     * Being final, this cannot be overridden, so the constructor's call never reaches subclass
     * code; a null vector also nulls the buffer view.
     */
    public final void initialize(final EncryptedBufferRegion[] encryptedRegions,
                                 final byte[] initializationVector,
                                 final int initializationVectorLength) {
        setEncryptedRegions(encryptedRegions);
        mInitializationVector = initializationVector;
        mInitializationVectorLength = initializationVectorLength;
        if (initializationVector != null) {
            mInitializationVectorByteBuffer = ByteBuffer.wrap(initializationVector);
        } else {
            mInitializationVectorByteBuffer = null;
        }
    }

    @Nullable
    public EncryptedBufferRegion[] getEncryptedRegions() {
        return mEncryptedRegions;
    }

    public void setEncryptedRegions(@Nullable final EncryptedBufferRegion[] encryptedRegions) {
        mEncryptedRegions = encryptedRegions;
    }

    public int getInitializationVectorLength() {
        return mInitializationVectorLength;
    }

    public ByteBuffer getInitializationVectorByteBuffer() {
        return mInitializationVectorByteBuffer;
    }

    public byte[] getInitializationVector() {
        return mInitializationVector;
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();

        if (!hasInitializationVector()) {
            return result.append("Uninitialized SampleEncryptionInfo object!").toString();
        }

        result.append("IV Data: ");

        // Print from higher indices to lower indices.
        for (int i = mInitializationVector.length - 1; i >= 0; i--) {
            result.append(String.format(Locale.US, "%02X ", mInitializationVector[i]));
        }

        // The top two bits of the last byte; the second one tells whether secure rendering is required.
        final int securitySetting =
                (mInitializationVector[mInitializationVector.length - 1] & 0x80) >> 7;

        // Example: a last byte of 0x80 gives 1 and 0, reported as requiring secure rendering; 0xC0
        // gives 1 and 1, which may be rendered insecurely. Masking before the shift keeps the
        // sign-extended byte from adding extra bits.
        final int width =
                (mInitializationVector[mInitializationVector.length - 1] & 0x40) >> 6;
        result.append(String.format(Locale.US, "(top 2 bits %d%d; %s)", securitySetting, width,
                (width == 0) ? "requires secure rendering" : "may be rendered insecurely"));

        result.append(", encrypted regions:");
        for (final EncryptedBufferRegion region : mEncryptedRegions) {
            result.append(" ").append(region.toString());
        }

        return result.toString();
    }

    /**
     * False for a null or zero-length vector, which is the state after the no-argument
     * constructor.
     */
    public boolean hasInitializationVector() {
        return getInitializationVector() != null && getInitializationVector().length > 0;
    }
}
