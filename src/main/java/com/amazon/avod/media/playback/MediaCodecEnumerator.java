/*
 * Searches the device's full Android codec list for decoders that handle a MIME type. It can
 * return the first match, every match, or a match chosen by the profile parsed from a CodecString.
 * Each lookup builds a new MediaCodecList, so results reflect the platform list at call time and
 * nothing is cached. Encoders are always skipped and MIME comparison ignores case. The list
 * overload tries MIME types in the caller's order and reports which one matched.
 */
package com.amazon.avod.media.playback;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.amazon.avod.media.playback.util.CodecString;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlin.Pair;

public class MediaCodecEnumerator {

    /**
     * Created eagerly when the class loads. The instance has no fields, so sharing it brings no
     * shared mutable state.
     */
    private static final MediaCodecEnumerator INSTANCE = new MediaCodecEnumerator();

    public @Nonnull static MediaCodecEnumerator getInstance() {
        return INSTANCE;
    }

    private MediaCodecEnumerator() {
    }

    /**
     * Passing MediaFormat mime string, get back MediaCodecInfo that can supports this mime type
     * @return MediaCodecInfo which supports the MimeString
     * @return null if none supports it.
     */
    public @Nullable MediaCodecInfo getSupportedCodec(final @Nonnull String aMimeString) {
        // ALL_CODECS also lists codecs not suited to regular buffer-to-buffer decoding. The first
        // non-encoder in platform order wins.
        final MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

        final MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        // An empty array gives null here, the same result as finding no match.
        if (null == codecInfos || 0 == codecInfos.length) {
            return null;
        }

        for (final MediaCodecInfo codecInfo : codecInfos) {
            final String[] types = codecInfo.getSupportedTypes();
            for (final String type : types) {
                // For example, "VIDEO/AVC" matches a decoder listing "video/avc", and the method
                // returns at the first such hit.
                if (aMimeString.equalsIgnoreCase(type)) {
                    if (!codecInfo.isEncoder()) {
                        return codecInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Runs the same scan as getSupportedCodec but collects every matching decoder in platform
     * order. It never returns null, only a possibly empty list. A decoder that lists the MIME type
     * more than once, ignoring case, is added once per listing.
     */
    private @Nonnull ArrayList<MediaCodecInfo> getSupportedCodecs(final @Nonnull String aMimeString) {
        final MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

        final MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        if (codecInfos == null || codecInfos.length == 0) {
            return new ArrayList<MediaCodecInfo>();
        }

        final ArrayList<MediaCodecInfo> candidateList = new ArrayList<>();
        for (final MediaCodecInfo codecInfo : codecInfos) {
            final String[] types = codecInfo.getSupportedTypes();
            for (final String type : types) {
                if (aMimeString.equalsIgnoreCase(type)) {
                    if (!codecInfo.isEncoder()) {
                        candidateList.add(codecInfo);
                    }
                }
            }
        }

        return candidateList;
    }

    /**
     * Finds a decoder for a certain codecString.
     * Uses the codecProfileLevel to filter candidates.
     *
     * @param mimeType mime type to get decoder.
     * @param codecString for the decoder profile requested.
     * @return a suitable decoder or null if no suitable decoder is found.
     */
    public @Nullable MediaCodecInfo getDecoderInfosByCodecString(
            final @Nonnull String mimeType, final @Nonnull CodecString codecString) {
        Preconditions.checkNotNull(mimeType, "mimeType");
        Preconditions.checkNotNull(codecString, "codecString");
        // The candidate list is already filtered to decoders for mimeType, which is the
        // precondition for asking each one for capabilities for that type below.
        final List<MediaCodecInfo> candidateList = getSupportedCodecs(mimeType);

        if (candidateList.size() == 0) {
            return null;
        }

        // Only the first element of this pair is compared against candidate profiles. Levels are
        // never compared.
        final Pair<Integer, Integer> codecProfileLevel = codecString.getCodecProfileAndLevel();
        // fall back to the first candidate if no profile is provided.
        if (codecProfileLevel == null) {
            // With no profile to match, this gives the same decoder getSupportedCodec would return
            // for this MIME type.
            return candidateList.get(0);
        } else {
            for (final MediaCodecInfo candidate : candidateList) {
                // Candidates are tried in platform order and the first one advertising the
                // requested profile wins, at any level. For example, asking for profile 8 picks
                // the first decoder that lists profile 8, even if a later one lists a higher
                // level.
                for (final MediaCodecInfo.CodecProfileLevel profileLevel : candidate.getCapabilitiesForType(mimeType).profileLevels) {
                    // The int is compared with an Integer, which unboxes the Integer, so the
                    // comparison is numeric.
                    if (profileLevel.profile == codecProfileLevel.getFirst()) {
                        PlayerDLog.logf("Input codecString: %s, selecting by codecs. Name: %s profile: %s level: %s",
                                codecString, candidate.getName(), profileLevel.profile, profileLevel.level);
                        return candidate;
                    }
                }
            }
        }

        // No candidate advertised the profile, so the first decoder is returned anyway. The method
        // returns null only when no decoder handles the MIME type at all.
        return candidateList.get(0);
    }

    /**
     * Tries MIME types in list order and returns the first that has a decoder, paired with that
     * MIME type. For ["video/hevc", "video/avc"] on a device with only an AVC decoder, it returns
     * ("video/avc", that decoder). An empty list or no match gives null.
     */
    public @Nullable Pair<String, MediaCodecInfo> getSupportedCodec(final @Nonnull List<String> list) {
        for (final String mimeType : list) {
            final MediaCodecInfo info = getSupportedCodec(mimeType);
            if (info != null) {
                return new Pair<>(mimeType, info);
            }
        }
        return null;
    }
}
