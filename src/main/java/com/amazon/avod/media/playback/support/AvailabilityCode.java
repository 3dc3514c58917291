package com.amazon.avod.media.playback.support;

/**
 * All codes for knowing if playback for specific content is available.
 */
public enum AvailabilityCode {
    /**
     * Only AVAILABLE counts as playable: AvailabilityStatus.isAvailable tests for this constant
     * alone, so every other code means playback is unavailable. Constant names also appear in
     * AvailabilityStatus.toString, its reported metric string, so renaming a constant changes
     * reported values.
     */
    AVAILABLE,

    /**
     * Indicates that the device does not have support for the required audio codec.
     */
    AUDIO_CODEC_UNSUPPORTED,

    /**
     * Indicates that the device does not have support for the AVC (H.264) video codec.
     */
    VIDEO_AVC_CODEC_UNSUPPORTED,

    /**
     * Indicates that the device does not have support for the HEVC (H.265) video codec.
     */
    VIDEO_HEVC_CODEC_UNSUPPORTED,

    DRM_SANITY_FAILURE,
    RENDERER_SCHEME_RUNTIME_FAILURE,

    /**
     * Indicates that the Widevine DRM scheme is not supported on this platform.
     */
    WIDEVINE_DRM_SCHEME_UNSUPPORTED,

    /**
     * Indicates that the PlayReady DRM scheme is not supported on this platform.
     */
    PLAYREADY_DRM_SCHEME_UNSUPPORTED,

    /**
     * Indicates that the DRM has not been provisioned.
     */
    DRM_UNPROVISIONED,

    /**
     * Indicates that the available DRM security level is not sufficient.
     */
    DRM_INSUFFICIENT_SECURITY_LEVEL,

    /**
     * Indicates that the available display security flags are not sufficient.
     */
    DISPLAY_INSUFFICIENT_SECURITY_FLAGS,

    /**
     * Indicates that the available HDCP security level is not sufficient.
     */
    HDCP_INSUFFICIENT_SECURITY_LEVEL,

    /**
     * Indicates that the device is running a platform that is not currently supported.
     */
    UNSUPPORTED_PLATFORM,

    /**
     * Indicates that device platform/API is not supported.
     */
    UNSUPPORTED_PLATFORM_API_LEVEL,

    /**
     * Indicates that the device is unsupported due to a missing visual-on license asset.
     */
    VISUAL_ON_LICENSE_ASSET_MISSING,

    DRM_SANITY_TIMEOUT,

    UNKNOWN_ERROR,

    /**
     * Indicates that device availability has been turned off by configuration.
     */
    OFF_BY_CONFIG,

    /**
     * Indicates that something needed for initializing a candidate
     * was not found when loaded via reflection
     */
    NOT_FOUND_UPON_REFLECTION,
}
