package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Interface class that provides different audio resources w.r.t. to different audio codecs.
 */
interface AudioResources {
    /**
     * Returns map from [AudioCodec] to [AudioCodecResources] to provide information about different resources available
     * for each type of audio codec.
     */
    val resources: Map<AudioCodec, AudioCodecResources>
}
