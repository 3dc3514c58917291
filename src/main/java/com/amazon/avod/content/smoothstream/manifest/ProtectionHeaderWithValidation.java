package com.amazon.avod.content.smoothstream.manifest;

import android.util.Base64;

import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nonnull;

/**
 * Represents internal content-protection info at the beginning of DASH SMF segments
 *
 */
@Deprecated
public class ProtectionHeaderWithValidation implements ProtectionHeader {
    /**
     * Little-endian layout: a 4-byte total length at 0 and a 2-byte record count at 4. Then each
     * record holds a 2-byte type, a 2-byte length and that many bytes; the first record's length
     * field sits at 8.
     */
    private static final int HEADER_LEN_POS = 0;
    private static final int RECORD_COUNT_POS = HEADER_LEN_POS + 4;
    private static final int FIRST_RECORD_LEN_POS = RECORD_COUNT_POS + 4;

    /**
     * Create ContentProtectionHeader object with DRM information, and validate the binary data.
     * Internally it fixes the binary data if any inconsistency in wrong SMF protection header of
     * segments in the manifest was detected, in order to provide fault tolerance to proactively
     * un-decryptable frames or segments before they actually cause playback failures.
     *
     * @param originalProtectionHeader original header which might need to be validated
     * @return Ret valid header
     */
    @Nonnull
    public static ProtectionHeader fromRawProtectionHeader(@Nonnull final ProtectionHeader originalProtectionHeader) {
        Preconditions.checkNotNull(originalProtectionHeader, "originalProtectionHeader");

        // Only PlayReady headers are checked. Any other scheme is returned unchanged.
        if (originalProtectionHeader.getDrmScheme() != DrmScheme.PLAYREADY) {
            PlayerDLog.logf("Skip validation because drm scheme is not playready");
            return originalProtectionHeader;
        }

        final ByteBuffer header =
            ByteBuffer.wrap(Base64.decode(originalProtectionHeader.getBase64EncodedData(), Base64.NO_WRAP));
        header.order(ByteOrder.LITTLE_ENDIAN);

        final int actualHeaderLen = header.capacity();
        // At least 10 bytes are needed to read through the first record's length field.
        if (actualHeaderLen < FIRST_RECORD_LEN_POS + 2) {
            PlayerDLog.logf("Skip validation because pssh header is too short: length->%s", actualHeaderLen);
            return originalProtectionHeader;
        }

        // These relative reads leave the position at 6, on the first record's type.
        final int headerLen = header.getInt();
        final short recordCount = header.getShort();

        // 1st validation: PSSH header length must be equal to the actual data length
        if (headerLen != actualHeaderLen) {
            // Absolute puts do not move the read position.
            header.putInt(HEADER_LEN_POS, actualHeaderLen);
            PlayerDLog.logf("Changed PSSH header length from %s bytes to %s bytes", headerLen, actualHeaderLen);

            // Saved so the single-record check below reads from the first record after the walk.
            final int headerReadPosBackup = header.position();

            try {
                // 2nd validation: validate record count if 1st validation fails
                //                 which is loop each record to find out if it obeys the actual PSSH data length
                int actualRecordCount = 0;

                // A record length that points past the end, or is negative (shorts above 32767
                // wrap), makes position() throw IllegalArgumentException. A short read throws
                // BufferUnderflowException. Either way the whole rewrite is dropped and the
                // original header is returned.
                while (header.position() < actualHeaderLen) {
                    actualRecordCount++;

                    // record type
                    header.getShort();
                    final short recordLen = header.getShort();

                    ((Buffer) header).position(header.position() + recordLen);
                }

                header.putShort(RECORD_COUNT_POS, (short) actualRecordCount);
            } catch (BufferUnderflowException | IllegalArgumentException ex) {
                PlayerDLog.logf("There is error when trying to validate record count. Returning original protection header");
                return originalProtectionHeader;
            }

            ((Buffer) header).position(headerReadPosBackup);
        }

        // 3rd validation: validate the singular record's length
        if (recordCount == (short) 1) {
            // record type
            header.getShort();
            // recordCount still holds the value read from the data, not the count rewritten above.
            short recordLen = header.getShort();

            // The only record must fill everything after its length field. For example, 30 bytes
            // give 30 - 8 - 2 = 20.
            final int expectRecordLen = actualHeaderLen - FIRST_RECORD_LEN_POS - 2;
            if (recordLen != expectRecordLen) {
                // Values above 32767 do not fit in the short field and wrap.
                final short newRecordLen = (short) expectRecordLen;
                header.putShort(FIRST_RECORD_LEN_POS, newRecordLen);
                PlayerDLog.logf("Changed the only record length from %s bytes to %s bytes", recordLen, newRecordLen);
            }

        } else {
            PlayerDLog.logf("Skip validating record length because number of record count is %s", recordCount);
        }

        // wrap() gives a backing array exactly the decoded length, so the whole header is
        // re-encoded.
        String fixedHeaderBase64Encoded = Base64.encodeToString(header.array(), Base64.NO_WRAP);
        // A new object is returned even when nothing was changed; the original header is never
        // modified.
        return new ProtectionHeaderWithValidation(fixedHeaderBase64Encoded, originalProtectionHeader.getDrmScheme());
    }

    private final String mEncodedData;
    private final DrmScheme mDrmScheme;

    ProtectionHeaderWithValidation(final String encodedData, final DrmScheme drmScheme) {
        mEncodedData = encodedData;
        mDrmScheme = drmScheme;
    }

    /**
     * The drm scheme corresponding to this protection header
     *
     * @return Drm scheme
     */
    @Nonnull
    @Override
    public DrmScheme getDrmScheme() {
        return mDrmScheme;
    }

    /**
     * Return the base64 encoded data in string format.
     *
     * @return Base64 data
     */
    @Nonnull
    @Override
    public String getBase64EncodedData() {
        return mEncodedData;
    }
}
