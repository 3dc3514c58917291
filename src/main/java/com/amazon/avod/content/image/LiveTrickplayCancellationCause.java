package com.amazon.avod.content.image;

/**
 * Causes for why live trickplay cannot be used.
 */
public enum LiveTrickplayCancellationCause {
    /**
     * Request received to download multiperiod manifest, which is not supported.
     */
    MULTIPERIOD_MANIFEST,

    /**
     * Failure threshold was exceeded, so cancelling future download attempts.
     */
    THUMBNAIL_DOWNLOAD_FAILURE_THRESHOLD_EXCEEDED,

    /**
     * Quality level was uninitialized.
     */
    QUALITY_LEVEL_UNINITIALIZED,

    /**
     * Null or empty url was sent for the image.
     */
    NULL_OR_EMPTY_URL,

    /**
     * There were no quality levels found in the manifest, which is unexpected.
     */
    NO_QUALITY_LEVELS,

    /**
     * No qualities were equal to or better than the minimum width required.
     */
    NO_FINEST_QUALITY_LEVEL,

    /**
     * No image duration was received, so cannot perform timecode-based manipulation.
     */
    ZERO_IMAGE_DURATION,
}
