/*
 * Translates a fourCC string into one of four integer codec constants for the native renderer,
 * matching without regard to case. Audio codes are tested first against the fourCCs reported by
 * AudioStreamType, then video codes against fixed sets. Anything unmatched raises a fatal
 * PlaybackException. A null argument fails with NullPointerException at the first equalsIgnoreCase
 * call.
 */
package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.playback.PlaybackException;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

/**
 * Maps fourCC strings to the codec type constants used by the native renderer.
 */
public class NativeCodecTypes {

    /**
     * These are the only values valueOf can return. No two are equal, so the returned number alone
     * identifies the codec family.
     */
    public static final int AUDIO_STREAM_AAC = 2732;
    public static final int AUDIO_STREAM_DDP = 3544;
    public static final int VIDEO_STREAM_AVC = 612;
    public static final int VIDEO_STREAM_HEVC = 613;

    /**
     * The sets hold upper-case entries only, which is why the lookups below upper-case the input
     * before calling contains.
     */
    private static final Set<String> HEVC_FOUR_CCS = ImmutableSet.of("HVC1", "HEV1", "H265");
    private static final Set<String> AVC_FOUR_CCS = ImmutableSet.of("AVC1", "H264");

    public static int valueOf(final String fourCCString) throws PlaybackException {
        // All three AAC stream types collapse into the single AAC constant, and both DDP and ATMOS
        // map to the DDP constant.
        if (fourCCString.equalsIgnoreCase(AudioStreamType.AACL.getFourCC()) ||
            fourCCString.equalsIgnoreCase(AudioStreamType.AACH.getFourCC()) ||
            fourCCString.equalsIgnoreCase(AudioStreamType.AACHV2.getFourCC())) {
            return AUDIO_STREAM_AAC;
        } else if (fourCCString.equalsIgnoreCase(AudioStreamType.DDP.getFourCC()) ||
                   fourCCString.equalsIgnoreCase(AudioStreamType.ATMOS.getFourCC())) {
            return AUDIO_STREAM_DDP;
        } else if (AVC_FOUR_CCS.contains(fourCCString.toUpperCase(Locale.US))) {
            return VIDEO_STREAM_AVC;
        } else if (HEVC_FOUR_CCS.contains(fourCCString.toUpperCase(Locale.US))) {
            return VIDEO_STREAM_HEVC;
        } else {
            // This path is reached by any string not in the audio checks or either video set,
            // including the empty string.
            throw new PlaybackException(PlaybackException.PlaybackError.INTERNAL_FATAL_ERROR,
                    "Unknown requested fourCC: " + fourCCString);
        }
    }

}
