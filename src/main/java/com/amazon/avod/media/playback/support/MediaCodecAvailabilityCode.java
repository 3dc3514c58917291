package com.amazon.avod.media.playback.support;

/**
 * Codes to indicate status of a particular {@code MediaCodec} at a given resolution.
 *
 */
public enum MediaCodecAvailabilityCode {
    /**
     * The {@code MediaCodec} is available with the given video resolution.
     */
    AVAILABLE,
    /**
     * The {@code MediaCodec} for this {@code MediaFormat} isn't available
     */
    CODEC_UNSUPPORTED,
    /**
     * HE-AAC v2 is not supported.
     */
    HE_AAC_V2_UNSUPPORTED,
    /** An exception was thrown when trying to query for HE-AAC v2 support.  This may mean the
     * device does, or may not support HE-AAC v2; the result is unknown.
     */
    HE_AAC_V2_EVALUATION_ERROR,
    /**
     * The size and frame rate combination is not supported
     */
    SIZE_AND_RATE_UNSUPPORTED,
    /**
     * Insufficient framerate for this resolution
     */
    INSUFFICIENT_FRAMERATE,
    /**
     * An error occurred while evaluating the video capabilities.
     */
    VIDEO_CAPABILITY_EVALUATION_ERROR,
    /**
     * An error occurred while evaluating the codec.
     */
    SANITY_EVALUATION_ERROR
}
