package com.amazon.video.sdk.player.playlist

/**
 * Settings for the playlist feature. PlaylistFeatureConfigData supplies the defaults.
 */
interface PlaylistFeatureConfig {
    /**
     * Flag to determine if the playlist feature needs to start playing
     * Default is true.
     */
    val autoPlay: Boolean
}
