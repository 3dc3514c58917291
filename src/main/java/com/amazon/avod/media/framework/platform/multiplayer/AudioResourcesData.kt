package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Data class that implements [AudioResources].
 */
data class AudioResourcesData(
        override val resources: Map<AudioCodec, AudioCodecResources>
) : AudioResources
