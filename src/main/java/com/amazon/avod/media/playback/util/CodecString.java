/*
 * Wraps one trimmed codecs string and, on request, splits it at dots and parses the pieces by
 * sample entry into a pair of a MediaCodecInfo profile constant and a numeric level.
 * getCodecProfileAndLevel picks the parser from the first piece and turns any malformed number or
 * missing piece into null, so callers get a full pair or nothing. equals and hashCode compare the
 * trimmed text exactly, case included, so "AVC1.640028" and "avc1.640028" are not equal even
 * though both parse the same.
 */
package com.amazon.avod.media.playback.util;

import android.media.MediaCodecInfo;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlin.Pair;

/**
 * An RFC 6381 codecs string of a video stream (for example "avc1.640028", "hvc1.2.4.L120.B0" or
 * "av01.0.08M.10"), giving the decoder profile and level it needs.
 */
public final class CodecString {
    private final String mCodecString;

    public CodecString(@Nonnull final String codecString) {
        mCodecString = Preconditions.checkNotNull(codecString, "codecString").trim();
    }

    /**
     * @return the profile, as a {@link MediaCodecInfo.CodecProfileLevel} profile constant, and the
     *         level as written in the string; null when the string names no known codec or carries
     *         no profile
     */
    @Nullable
    public Pair<Integer, Integer> getCodecProfileAndLevel() {
        // Fewer than two pieces, meaning no dot, can carry no profile, so the result is null.
        final String[] parts = mCodecString.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        final String sampleEntry = parts[0].toLowerCase(Locale.US);
        try {
            switch (sampleEntry) {
                case "avc1":
                case "avc3":
                    return parseAvc(parts[1]);
                case "hvc1":
                case "hev1":
                    // HEVC needs at least four pieces; the third, the compatibility flags, is not
                    // read.
                    return parts.length < 4 ? null : parseHevc(parts[1], parts[3]);
                case "av01":
                    return parts.length < 4 ? null : parseAv1(parts[1], parts[2], parts[3]);
                default:
                    return null;
            }
        } catch (final NumberFormatException | IndexOutOfBoundsException e) {
            // Bad hex or decimal digits, or an empty tier-level piece, end up here as null.
            return null;
        }
    }

    @Nullable
    private static Pair<Integer, Integer> parseAvc(@Nonnull final String profileLevel) {
        // The six hex digits are profile, constraint flags and level, and the middle pair is
        // ignored. For "640028", 0x64 is 100 (High) and 0x28 gives level 40.
        if (profileLevel.length() != 6) {
            return null;
        }
        final int profileIdc = Integer.parseInt(profileLevel.substring(0, 2), 16);
        final int levelIdc = Integer.parseInt(profileLevel.substring(4, 6), 16);
        final int profile;
        switch (profileIdc) {
            case 66:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                break;
            case 77:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                break;
            case 88:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileExtended;
                break;
            case 100:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                break;
            case 110:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10;
                break;
            case 122:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422;
                break;
            case 244:
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444;
                break;
            default:
                return null;
        }
        return new Pair<>(profile, levelIdc);
    }

    @Nullable
    private static Pair<Integer, Integer> parseHevc(@Nonnull final String profileSpace, @Nonnull final String tierLevel) {
        // The profile may be prefixed by its profile space (A, B or C).
        final String profileDigits = profileSpace.replaceAll("^[A-Ca-c]", "");
        final int profileIdc = Integer.parseInt(profileDigits);
        // For "hvc1.2.4.L120.B0" the profile piece "2" selects Main10, and the tier-level piece
        // "L120" loses its tier letter, giving level 120.
        final int level = Integer.parseInt(tierLevel.substring(1));
        final int profile;
        switch (profileIdc) {
            case 1:
                profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;
                break;
            case 2:
                profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10;
                break;
            default:
                // Profiles other than 1 and 2 give null.
                return null;
        }
        return new Pair<>(profile, level);
    }

    @Nullable
    private static Pair<Integer, Integer> parseAv1(@Nonnull final String profileIdc, @Nonnull final String levelTier,
            @Nonnull final String bitDepth) {
        // Only AV1 profile 0 is mapped; any other profile gives null.
        if (Integer.parseInt(profileIdc) != 0) {
            return null;
        }
        // The trailing tier letter is removed: "08M" gives level 8.
        final int level = Integer.parseInt(levelTier.replaceAll("[MHmh]$", ""));
        // A bit depth above 8 selects Main10: "10" gives Main10 and "08" gives Main8.
        final int profile = Integer.parseInt(bitDepth) > 8
                ? MediaCodecInfo.CodecProfileLevel.AV1ProfileMain10
                : MediaCodecInfo.CodecProfileLevel.AV1ProfileMain8;
        return new Pair<>(profile, level);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof CodecString && ((CodecString) o).mCodecString.equals(mCodecString);
    }

    @Override
    public int hashCode() {
        return mCodecString.hashCode();
    }

    @Override
    public String toString() {
        return mCodecString;
    }
}
