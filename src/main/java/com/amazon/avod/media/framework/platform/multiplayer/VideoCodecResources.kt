package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Per-codec limits, with decoder counts given separately for clear and DRM playback.
 */
interface VideoCodecResources {
    /** Number of video decoder resources the device supports without DRM */
    val clearDecoders: Int
    
    /** Max video width */
    val maxResolutionWidth: Int
    
    /** Max video height */
    val maxResolutionHeight: Int
    
    /** Max bitrate */
    val maxBitrate: Int
    
    /** Number of video decoder resources the device supports with DRM */
    val secureDecoders: Int
}
