package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.playback.sampling.SampleType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enum of all possible stream types, plus unsupported types
 */
public enum StreamType {

    /**
     * fromString scans values() in this order, so the first name that matches wins.
     */
    UNSUPPORTED,
    AUDIO,
    VIDEO,
    SUBTITLES,
    IMAGE;

    /**
     * Convenience method to determine the stream type given a String
     *
     * @param streamType type of the stream (audio, video, subtitles, image)
     * @return stream type enum corresponding to given String
     */
    @Nonnull
    public static StreamType fromString(final String streamType) {
        // Matching is case-insensitive after trimming the input: " Audio " gives AUDIO. A null
        // argument throws NullPointerException, and an empty or unknown string gives UNSUPPORTED.
        for (final StreamType type : StreamType.values()) {
            if (streamType.trim().equalsIgnoreCase(type.toString())) {
                return type;
            }
        }
        return StreamType.UNSUPPORTED;
    }

    /**
     * Only VIDEO and AUDIO count as essential. SUBTITLES, IMAGE, UNSUPPORTED and null all return
     * false.
     */
    public static boolean isEssential(final StreamType type) {
        return (type == StreamType.VIDEO) || (type == StreamType.AUDIO);
    }

    /**
     * Returns a SampleType corresponding to this StreamType for reporting purposes
     * @return SampleType, or null if StreamType is not audio, video or subtitles
     */
    @Nullable
    public SampleType toSampleTypeForReporting() {
        switch (this) {
            case VIDEO:
                return SampleType.VIDEO_SAMPLE;
            case AUDIO:
                return SampleType.AUDIO_SAMPLE;
            case SUBTITLES:
                return SampleType.SUBTITLE_SAMPLE;
            // UNSUPPORTED and IMAGE have no reporting sample type, so callers must handle null.
            default:
                return null;
        }
    }
}
