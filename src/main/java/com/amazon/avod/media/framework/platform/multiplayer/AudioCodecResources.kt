package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Interface class for different Audio codec resources.
 */
interface AudioCodecResources {
    /**
     * Available max number of decoders.
     */
    val decoders: Int

    /**
     * Available max number of tracks.
     */
    val tracks: Int

    /**
     * Available max bitrate.
     */
    val maxBitrate: Int
}
