package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Each codec has at most one resource entry.
 */
interface VideoResources {
    /** Map of video codecs to their resource capabilities */
    val resources: Map<VideoCodec, VideoCodecResources>
}
