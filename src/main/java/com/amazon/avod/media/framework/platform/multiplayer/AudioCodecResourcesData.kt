package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Data class that implements [AudioCodecResources] to provide different resources in the context of a single Audio Codec.
 */
data class AudioCodecResourcesData(
        override val decoders: Int,
        override val tracks: Int,
        override val maxBitrate: Int
) : AudioCodecResources
