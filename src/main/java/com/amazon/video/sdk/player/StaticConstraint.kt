package com.amazon.video.sdk.player

/**
 * Constraints applied to a stream.
 */
data class StaticConstraint(
    /**
     * If true, only SDR formats are used
     */
    val limitToSDR: Boolean = false,

    /**
     * If true, only AVC video formats are used
     */
    val limitToAVC: Boolean = false,

    /**
     * If true, audio is limited to stereo
     */
    val limitToStereo: Boolean = false,

    /**
     * If true, then the player will switch to non-tunnel mode.
     */
    val limitToNonTunnelMode: Boolean = false,

    /**
     * Disable hardwareDrm and use software if possible
     */
    val limitToSoftwareDrm: Boolean = false,

    /**
     * Disable upscaler
     */
    val disableUpscaler: Boolean = false
)
