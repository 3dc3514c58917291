package com.amazon.avod.playback.sampling;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Codec private data as the full raw bytes, plus the SPS and PPS units split out. All three arrays
 * are never null, though SPS and PPS may be empty.
 */
public class SampleCodecData {
    private final byte[] mData;
    private final byte[] mSpsBytes;
    private final byte[] mPpsBytes;

    public byte[] getRawBytes() {
        return mData;
    }

    public byte[] getSpsBytes() {
        return mSpsBytes;
    }

    public byte[] getPpsBytes() {
        return mPpsBytes;
    }

    /**
     * The arrays are kept as passed, not copied, so later changes by the caller show through the
     * getters, equals and hashCode.
     */
    public SampleCodecData(final byte[] data, final byte[] csd0, final byte[] csd1) {
        this.mData = Preconditions.checkNotNull(data, "rawData");
        this.mSpsBytes = Preconditions.checkNotNull(csd0, "spsBytes");
        this.mPpsBytes = Preconditions.checkNotNull(csd1, "ppsBytes");
    }

    // Magic NAL code for Annex-B containers;
    private static final String NAL_STRING = "00000001";

    /**
     * Decodes a character string of the form 00000001 SPS_HEX 00000001 PPS_HEX into a byte
     * buffer with the raw data, and two independent byte buffers with the SPS and PPS data
     * @param nalStr Character string representing the codec private data
     * @return SampleCodecData instance containing the codec private data
     */
    public static SampleCodecData fromHexString(@Nonnull final String nalStr) {
        Preconditions.checkNotNull(nalStr, "codecPrivateData");

        final byte[] data =  convertHexStringToByteArray(nalStr);
        final byte[] spsBytes;
        final byte[] ppsBytes;

        // Check here for a specific sequence indicating Annex-B container and codec data marker 00000001
        String[] nals = nalStr.split(NAL_STRING);

        // We expect to find at least 2 codec private data NAL units (Sequence Parameter Set and Picture Parameter Set)
        if (nals.length < 3) {
            // With no markers, or fewer than two, SPS and PPS stay empty while the raw bytes are
            // still kept. Example: "00000001AABB00000001CC" splits into ["", "AABB", "CC"], so
            // index 1 is SPS and index 2 is PPS.
            spsBytes = new byte[0];
            ppsBytes = new byte[0];
        } else {
            // The split removes the marker, so it is put back and each unit keeps its start code:
            // SPS becomes 00 00 00 01 AA BB.
            spsBytes = convertHexStringToByteArray(NAL_STRING + nals[1]);
            ppsBytes = convertHexStringToByteArray(NAL_STRING + nals[2]);

        }
        return new SampleCodecData(data, spsBytes, ppsBytes);
    }

    /**
     * Two hex characters make one byte, in either case: "0a1F" gives {0x0A, 0x1F}. With an odd
     * length the last character is dropped, so "abc" gives {0xAB}.
     */
    private static byte[] convertHexStringToByteArray(@Nonnull final String s) {
        final int len = s.length();
        final byte[] data = new byte[len / 2];
        for (int i = 1; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i - 1), 16) << 4)
                    + Character.digit(s.charAt(i), 16));
        }
        return data;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof SampleCodecData)) {
            return false;
        }

        final SampleCodecData d = (SampleCodecData) other;
        return Arrays.equals(mData, d.getRawBytes()) &&
                Arrays.equals(mPpsBytes, d.getPpsBytes()) &&
                Arrays.equals(mSpsBytes, d.getSpsBytes());
    }

    @Override
    public int hashCode() {
        // Only the raw bytes feed the hash. Equal objects have equal raw bytes, so this agrees
        // with equals.
        return this.toString().hashCode();
    }

    /** Returns a String representation of the codec private data as a sequence of hex characters */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(mData.length * 2);
        for (int i = 0; i < mData.length; ++i) {
            sb.append(String.format(Locale.US, "%02x", mData[i]));
        }
        return sb.toString();
    }
}
