package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Data object representing VideoResources
 */
data class VideoResourcesData(
    override val resources: Map<VideoCodec, VideoCodecResources>
): VideoResources
