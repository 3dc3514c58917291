package com.amazon.avod.media.error;

import javax.annotation.Nonnull;

/**
 * Catch-all enum for errors that occur for which there is no previously existing PMET code.
 * There's currently no better abstraction method for these errors that won't spawn very complex class hierarchies
 */
public enum StandardErrorCode implements MediaErrorCode {

    /**
     * <b>Deprecated value, use a more specific error code instead.</b><br>
     * Default error code. Used when we don't know what the error is.
     */
    @Deprecated
    UNKNOWN_ERROR(0x0000),

    /**
     * An error occurred during ad playback (including pre-rolls and post-rolls.)
     */
    AD_ERROR(0x0000),

    /**
     * An error occurred in a playback rendered which is not related to the video or ad.
     */
    PLAYBACK_RENDERER_ERROR(0x0000),

    /**
     * An error was caused in a rendered which is related to the client's video surface view.
     */
    VIDEO_SURFACE_VIEW_ERROR(0x0000),

    /**
     * Restart limit exceeded.
     */
    RESTART_LIMIT_EXCEEDED(0x0000),

    /**
     * Error when offline streaming verification fails(checksum failure),
     * Error when manifest/video server fetch fails,
     * Error when drm manifest/video offline file is missing,
     * Error code for sample sources, corner cases of offline playback and cdn issues not associated with the Network definitions
     */
    CONTENT_ERROR(0x0000),

    /**
     * Error code for sample sources when downloader error occurs.
     */
    SAMPLE_ERROR(0x0000),

    /**
     * Manifest error. Corresponds to {@link ManifestParsingException}.
     */
    MANIFEST_ERROR(0x0000),

    /**
     * Native playback error.
     */
    NATIVE_PLAYBACK_ERROR(0x0000),

    /**
     * Generic download errors shouldn't happen. Always map to a number. If we don't know specific error code. We can map to  this value.
     */
    DOWNLOAD_UNKNOWN_ERROR(0x0000),

    /**
     * Device is not authenticated or registered with Amazon so doesn't have Data Connections to use
     */
    DATA_CONNECTION_UNAVAILABLE(0x0000),

    /**
     * There is not enough space left on the filesystem to download the requested files.
     */
    INSUFFICIENT_DISK_SPACE(0x0000),

    /**
     * Error when customer is not entitled for the asset family.
     */
    NOT_ENTITLED(0x0000),

    ANDROID_MEDIAPLAYER_ERROR(0x0000),

    /**
     * pMET Error code when a IvpWhisperPlayer error occurs (these are reported as InvalidVideoWhisperEvent).
     */
    IMAGE_VIDEO_PLAYER_ERROR(0x0000),

    NETWORK_ERROR(0x0000),

    /**
     * Error when a license fails to be refreshed for a Live Event.
     */
    CDN_ERROR(0x0000),

    /**
     * Error when a live event is no longer available for streaming.
     */
    LIVE_EVENT_ENDED(0x0000),

    /**
     * Errors when a playback/downloading action can't read or write to the disk.
     */
    DISK_IO_ERROR(0x0000),

    /**
     * Errors when the requested playlist has overlapping fragments.
     */
    OVERLAPPING_FRAGMENT(0x0000),

    LOW_MEMORY_ERROR(0x0000),

    /**
     * The in-memory access cannot be complete properly under current page/address constraints.  The most potential cause might be in the
     * insufficient memory allocated in daltonplayer or the memory leak from main application when eventually the memory is available from the
     * system.
     */
    MEMORY_ACCESS_ERROR(0x0000),

    /**
     * Error when there is not enough disk space to save a file.
     */
    DISK_FULL(0x0000),

    /**
     * Error when a file is missing or doesn't exist
     */
    FILE_MISSING(0x0000),

    /**
     * The three decryption failures share number 0 and are distinguished only by name.
     */
    DECRYPTION_FAILURE(0x0000),

    DECRYPTION_FAILURE_MISSING_KEY(0x0000),

    DECRYPTION_FAILURE_EXPIRED_KEY(0x0000),

    MEDIA_EJECTED(0x0000),

    /**
     * The device needs to be rebooted before we re-complete download
     */
    DEVICE_REBOOT_REQUIRED(0x0000),

    /**
     * Streaming and download buffered-content restrictions are separate constants with the same
     * number.
     */
    STREAMING_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT(0x0000),

    DOWNLOAD_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT(0x0000),

    AUTO_EVAL_CANARY_FAILURE(0x0000),

    AUTO_EVAL_POOR_PLAYER_PERFORMANCE(0x0000),

    PREPARE_FAILED_LOCK_NOT_HELD(0x0000),

    PREPARE_FAILED_CACHE_FULL(0x0000),

    MEDIA_EXCEPTION(0x0000),

    /**
     * The audio focus request is denied by the system.
     */
    AUDIO_FOCUS_UNAVAILABLE(0x0000),

    /**
     * Error on multiview playback caused by failure to fetch current SYE URLs.
     */
    MULTIVIEW_ERROR_SYE_URLS_UNAVAILABLE(0x0000),
    /*
     * A RendererError was thrown when the player was not playing at the live edge correctly.
     * Playback should be stopped and restarted.
     */
    RENDERER_LOOPING_SEEK(0x0000),
    /**
     * Ends the constant list; add new constants above it.
     */
    ;

    /**
     * Every constant in this enum is 0x0000, so getNumber never distinguishes them. The name
     * returned by getName and toReportableString is the only identifying value.
     */
    private final int mNumber;

    StandardErrorCode(final int number) {
        mNumber = number;
    }

    /**
     * Returns name(), so renaming a constant changes the reported error string.
     */
    @Nonnull
    @Override
    public String getName() {
        return name();
    }

    @Override
    public int getNumber() {
        return mNumber;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        // Same value as getName.
        return name();
    }
}
